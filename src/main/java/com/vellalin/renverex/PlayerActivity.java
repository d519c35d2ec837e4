/*
 * Hosts the full-screen VideoPlayer. onCreate reads the movie and episode ids from the intent,
 * gives the player the access token and expiry from PrefsStore, and registers close, error and
 * ready listeners before calling start(). After that the lifecycle drives it: onStart resumes the
 * player and onPause pauses it. Player errors are sent to the server together with the ids and the
 * static playerTag.
 */
package com.vellalin.renverex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.td.api.JsonResponseHandler;
import com.td.api.LogSender;
import com.td.ui.PrefsStore;

import net.renverex.player.DisplayInfo;
import net.renverex.player.VideoPlayer;

public class PlayerActivity extends FragmentActivity {

    private DisplayInfo playerHelper;
    private PrefsStore helper;
    int movieId = 0, episodeId = 0;
    String sourceId = "";
    /**
     * Static, so the value is shared by every instance. onCreate clears it to "" on each launch,
     * and it is sent with every error report.
     */
    public static String playerTag = "";
    VideoPlayer videoPlayer = null;
    PrefsStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PlayerActivity.playerTag = "";
        session = new PrefsStore(this);
        helper = new PrefsStore(this);
        playerHelper = new DisplayInfo(this);

        ApiConfig.logError("Create Player Activity");
        final Intent intent = getIntent();
        setContentView(R.layout.activity_player);

        this.videoPlayer = new VideoPlayer(this);
        videoPlayer.setDebugKey("DEBUG_KEY_PLACEHOLDER");
        videoPlayer.setCredentials(session.getAccessToken(),
                session.getExpire());

        // The ids arrive as string extras. A missing or non-numeric value is caught and leaves the
        // id at 0. Because movieId is set first, "12" with "x" gives 12/0.
        try {
            this.movieId = Integer.parseInt(intent.getStringExtra("mov_id"));
            this.episodeId = Integer.parseInt(intent.getStringExtra("eps_id"));

        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.e("Sam", movieId + "/" + episodeId);
        videoPlayer.setMovie(this.movieId, this.episodeId);
        // The dialog cannot be cancelled, so the user must pick a button. "Yes" finishes this
        // screen and starts the same intent again, so the new instance gets the same ids.
        videoPlayer.setCloseListener(new VideoPlayer.CloseListener() {
            @Override
            public void onClose() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setTitle("Streamhost");
                builder.setMessage("Không thể khởi tạo player, bạn có muốn thử lại không?")
                        .setCancelable(false)
                        .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                PlayerActivity.this.finish();
                                startActivity(getIntent());
                            }
                        })
                        .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                PlayerActivity.this.finish();
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

        // Each error is logged through ApiConfig and then reported with a fresh LogSender. A
        // failure while sending is swallowed, so it cannot affect playback.
        videoPlayer.setErrorListener(new VideoPlayer.ErrorListener() {
            @Override
            public void onError(String error) {
                ApiConfig.logError(error);
                // report the error to the server
                try {
                    new LogSender(new JsonResponseHandler()).sendLog(
                            session.getAccessToken(),
                            session.getUserName(),
                            String.valueOf(sourceId),
                            String.valueOf(movieId),
                            String.valueOf(episodeId),
                            playerTag, error
                    );
                } catch (Exception e) {

                }
            }
        });
        videoPlayer.setReadyListener(new VideoPlayer.ReadyListener() {
            @Override
            public void onReady() {
                ApiConfig.logError("Ready");
            }
        });

        // start() runs last, after all listeners are set, so no event is missed.
        this.videoPlayer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        ApiConfig.logError("Resume");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        ApiConfig.logError("Restart");
        super.onRestart();
    }


    @Override
    protected void onStart() {
        ApiConfig.logError("Start");
        super.onStart();
        // onStart also runs right after onCreate, so resume() follows start() on first launch as
        // well as on every return to the screen.
        videoPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player whenever the screen leaves the foreground. The onStart above resumes
        // it.
        videoPlayer.pause();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the player screen straight away, with no confirmation.
        finish();
    }
}
