package net.renverex.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.vellalin.renverex.ApiConfig;
import com.vellalin.renverex.R;

/**
 * Wraps one fragment container: shows a loading fragment, builds a PlayerFragment on a worker
 * thread, then swaps the player in once playback reports ready.
 */
public final class VideoPlayer
{
    private FragmentActivity activity;
    private int containerId = 0;
    private String token;
    private String expire;
    private int movieId;
    private int episodeId;
    private PlayerFragment playerFragment;
    private LoadingFragment loadingFragment;

    private ReadyListener readyListener;
    private ErrorListener errorListener;
    private CloseListener closeListener;

    private int startPosition = 0;
    private Thread worker;
    /** Set by close(); the player fragment is not shown after it. */
    private volatile boolean closed;
    private String debugKey;

    private boolean fragmentShown = false;
    private boolean loadingShown = false;

    public interface ReadyListener{ public void onReady();}
    public interface ErrorListener{ public void onError(String s);}
    public interface CloseListener{ public void onClose();}

    /**
     * Sets the host activity's title as a side effect of construction.
     */
    public VideoPlayer(FragmentActivity ac)
    {
        this.activity = ac;
        this.activity.setTitle("Streamsite.example");
        this.debugKey = "";
    }
    /**
     * Pause video.
     */
    public final void pause() { if (this.playerFragment != null ) this.playerFragment.pausePlayback(); }
    /**
     * Resume video.
     */
    public final void resume() { if (this.playerFragment != null ) this.playerFragment.resumePlayback(); }
    /**
     * Set ready listener interface - Caller activity will be listened.
     * @param listener interface - required.
     */
    public final void setReadyListener(ReadyListener listener)
    {
        this.readyListener = listener;
    }

    /**
     * Set closed listener interface - Caller activity will be listened.
     * @param listener interface - required.
     */
    public final void setCloseListener(CloseListener listener)
    {
        this.closeListener = listener;
    }

    /**
     * Set player error listener interface - Caller activity will be listened.
     * @param listener interface - required.
     */
    public final void setErrorListener(ErrorListener listener)
    {
        this.errorListener = listener;
    }

    /**
     * Set debug key to this.
     * @param key - string.
     */
    public final void setDebugKey(String key)
    {
        // Only this exact key is kept; anything else becomes the empty string. The key must be
        // non-null. PlayerFragment enables debug logging by comparing against the same value.
        if (key.equals("Z3n0_D3buG"))
            this.debugKey = key;
        else
            this.debugKey = "";
    }

    /**
     * Close player, remove all fragment and interrupt thread.
     */
    public final void close()
    {
        // The closed flag and the interrupt flag set here are what showPlayerFragment() checks, so
        // a late ready callback cannot put the player back after close, even once the worker has
        // ended.
        this.closed = true;
        this.worker.interrupt();

        try {
            FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();

            // Once the player is shown it has replaced the loading fragment, so only one of the
            // two needs removing.
            if ( this.fragmentShown ) {
                this.playerFragment.stopPlayback();
                ft.remove( this.playerFragment);
            } else if ( this.loadingShown) {
                ft.remove( this.loadingFragment );
            }

            ft.commit();
        } catch (Exception e) {
            ApiConfig.logError("Pub Player Close Error");
            e.printStackTrace();
        }

        // Runs even when the transaction above failed and was only logged.
        if ( this.closeListener != null) {
            // The listener builds a dialog, which needs the UI thread; close() may run on the worker.
            this.activity.runOnUiThread(new Runnable() { public void run() { closeListener.onClose(); } });
        }
    }

    /**
     * Set Credentials
     * @param tk - String Token data
     * @param ex - String Expire date string
     */
    public final void setCredentials( String tk, String ex )
    {
        this.token = tk;
        this.expire= ex;
    }

    /**
     * Set movie to play
     * @param mov - movie id
     * @param eps - episode id
     */
    public final void setMovie( int mov, int eps )
    {
        this.movieId = mov;
        this.episodeId = eps;
        // A new movie always starts from the beginning; any earlier start position is dropped.
        this.startPosition = 0;
    }

    /**
     * Run and start player.
     */
    public final void start()
    {

        try {
            this.containerId = R.id.fragment_container;
            // Loading fragment.
            try {
                FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                this.loadingFragment = new LoadingFragment();
                // Uses the same container as showPlayerFragment(), whose replace then swaps the
                // loading fragment out.
                ft.replace(R.id.fragment_container, this.loadingFragment);
                // Both the loading and the player transactions go on the back stack, so back
                // presses pop them one at a time.
                ft.addToBackStack(null);
                ft.commit();
                this.loadingShown = true;
            } catch (Exception e) {
                ApiConfig.logError("Error when create loading fragment transaction");
                e.printStackTrace();
            }


            // Start worker thread.
            this.worker = new Thread(new Runnable() {

                public void run() {
                    try {
                        // Create arguments for fragment.
                        Bundle bundle = new Bundle();
                        // These keys are the ones PlayerFragment reads; debug_key is never null
                        // here, which its equals() call relies on.
                        bundle.putInt("mov_id", movieId);
                        bundle.putInt("eps_id", episodeId);
                        bundle.putString("token", token);
                        bundle.putString("expire", expire);
                        bundle.putInt("start_position", startPosition);
                        bundle.putString("debug_key", debugKey);

                        // Random five letter id in the range A..T.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < 5; i++) sb.append(Character.toChars((int) (Math.random() * 20 + 65)));
                        bundle.putString("id", "FragmentID-" + sb.toString());

                        // Create player fragment.
                        playerFragment = new PlayerFragment();
                        playerFragment.setPlaybackListener(new PlayerFragment.PlaybackListener() {
                            public void onPlaybackReady() {
                                showPlayerFragment();

                                if (readyListener != null) readyListener.onReady();
                            }
                        });
                        playerFragment.setStatusListener(new PlayerFragment.StatusListener() {
                            public void onStatus(String status) {
                                // close() runs before onError, so the close listener is posted to
                                // the UI thread first, then the error listener gets the status.
                                close();
                                if (errorListener != null) errorListener.onError(status);
                            }
                        });

                        playerFragment.setArguments(bundle);

                        // Builds the player's views on this worker thread and keeps the activity
                        // for onCreateView; without it onCreateView reports an error and returns
                        // no view.
                        playerFragment.setupPlayerView(activity);

                    } catch (Exception e) {
                        // Any failure while building the fragment reaches the caller only as this
                        // fixed message.
                        if (errorListener != null)
                            errorListener.onError("#185 : Unhandle error.");

                        e.printStackTrace();
                    }
                }
            });

            this.worker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPlayerFragment()
    {
        // Set only by close(); after that the player must not be added again.
        if ( this.closed || this.worker.isInterrupted() ) {
            Log.e("Zeno", "Pub_player #84 : Thread interupted! Cannot replace fragment anymore");
            return;
        }

        // Replace fragment.
        try {
            FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();

            ft.replace(this.containerId, this.playerFragment);
            ft.addToBackStack(null);
            ft.commit();
            this.fragmentShown = true;

        }catch ( Exception e ) {

            Log.e("Zeno", "Pub_player #87 Fragment transaction error");

            e.printStackTrace();
            // A failed swap tears the whole player down and notifies the close listener.
            close();
        }
    }
}
