/*
 * Drives an Android MediaPlayer for one stream URL and acts as the MediaPlayerControl behind a
 * PlayerController, passing progress, errors and control visibility to a PlayerFragment callback.
 * createPlayer requests audio focus, arms a retrying connection timer and prepares asynchronously.
 * The prepared listener marks the player ready, applies the start position, starts playback and
 * reports the aspect ratio. attachSurface, called after creation, binds the display and builds the
 * controller. loadSubtitle fetches and parses tracks synchronously, and getSubtitleText matches
 * their cues to the playback position using segment state kept between calls.
 */
package net.renverex.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.vellalin.renverex.PlayerActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

// Player

public final class Kem_VideoPlayer implements MediaController.MediaPlayerControl {
    protected static final ComponentName receiverComponent = null;
    public PlayerController controller;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Width divided by height, set in the prepared listener; until then it stays 1.
     */
    public double aspectRatio = 1;
    /**
     * Holds the 'what' code of the last MediaPlayer error. While it is non-zero, getDuration
     * returns 0 without asking the player.
     */
    public int errorCode = 0;
    private FragmentActivity activity;
    private String url;
    private TextureView videoView;
    private MediaPlayer mediaPlayer;
    /**
     * Latest buffering percentage (0 to 100) from the player's buffering callback.
     */
    private int bufferPercent = 0;
    private PlayerFragment callback;
    /**
     * Start position in ms, applied once by the prepared listener and then reset to 0.
     */
    private int seekPosition = 0;
    /**
     * Last value cached by getDuration. The prepared listener uses it to reject a start position
     * at or past the end.
     */
    private int lastDuration = 0;


    private boolean hasTimeMarks = false;
    private ArrayList<TimeMark> timeMarks;

    private int loadedSubtitleCount = 0;
    private boolean subtitlesReady=false;


    /**
     * Thread id and name of the most recent createPlayer call.
     */
    private long threadId = 0;
    private String threadName = "";

    /**
     * Scan state for getSubtitleText. nextSegmentStart is the earliest position worth a new scan.
     * lastSegmentIndex is the last cue matched or passed. segmentStart and segmentEnd bound the
     * last matched cue, and 999999 means no end.
     */
    private int nextSegmentStart = 0;
    private int lastSegmentIndex = -1;
    private int segmentEnd = 999999;
    private int segmentStart = 0;
    /**
     * Cue count per track id. It is the scan bound in getSubtitleText and the test in hasTrack,
     * and a track that was never loaded reads 0.
     */
    private SparseIntArray cueCounts = new SparseIntArray();


    /**
     * Parsed tracks keyed by track id; loadSubtitle fills this.
     */
    private SparseArray<SubtitleTrack> subtitleTracks = new SparseArray<SubtitleTrack>();
    /**
     * The context must be a FragmentActivity. startPos is in ms and takes effect only when the
     * player is prepared.
     */
    public Kem_VideoPlayer(Context context, PlayerFragment _callback, String _url, TextureView _videoview, int startPos) {
        try {
            this.activity = (FragmentActivity) context;
            this.callback = _callback;
            this.url = _url;
            this.seekPosition = startPos;
            this.callback.logDebugState();
            this.videoView = _videoview;
        } catch (Exception e) {
            this.callback.logDebugState();
        }
    }

    /**
     * Builds the controller once and anchors it to the video view. Showing or hiding it also shows
     * or hides the fragment's subtitle and settings controls.
     */
    private void ensureController() {// lazy load
        if (controller == null) {
            this.callback.logDebugState();
            this.controller = new PlayerController(this.activity);
            controller.setMediaPlayer(this);
            controller.setAnchorView(this.videoView);
            controller.setShowListener(new PlayerController.OnShowListener() {
                @Override
                public void onShow() {
                    callback.showSubtitleControls();
                    callback.showSettingsControls();
                }
            });
            controller.setHideListener(new PlayerController.OnHideListener() {
                @Override
                public void onHide() {
                    callback.hideSettingsControls();
                    callback.hideSubtitleControls();
                }
            });
        } else {
            this.callback.logDebugState();
        }
    }

    /**
     * Wraps the given SurfaceTexture in a new Surface on each call. It only takes effect once
     * createPlayer has made a MediaPlayer; before that it just logs. Because the controller is
     * built here, it exists only after a surface is attached, unless resumePlayback builds it
     * first.
     */
    public final void attachSurface(SurfaceTexture surface) {
        if (this.mediaPlayer == null) {
                this.callback.logDebug("Setting surface when media player has not been created.");
        } else {

                this.callback.logDebugState();
                Surface surf = new Surface(surface);
                this.mediaPlayer.setSurface(surf);

                this.mediaPlayer.setScreenOnWhilePlaying(true);
                ensureController();
            }
        }

    /**
     * Set at the end of a createPlayer call that got past setting the data source; release does
     * not clear it.
     */
    private boolean created=false;
    public final boolean isCreated() {
        return this.created;
    }


    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Fetches the AudioManager and builds one shared focus listener on first use, then asks for
     * full music-stream focus on every call. On permanent loss the listener unregisters the
     * media-button receiver and gives up focus. It ignores transient loss and regain, so it never
     * pauses or resumes playback.
     */
    private void requestAudioFocus(){
        if (audioManager == null)
            audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioFocusListener == null)
        {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange)
                    {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS :
                            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
                            audioManager.abandonAudioFocus(audioFocusListener);
                        default :
                            break;
                    }
                }
            };
        }

        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
        }
    }
    /**
     * Number of timer-driven retries left. Starting from 3, a stream that never prepares is tried
     * four times in all. The timeout error comes about 40 s after the first attempt at the 10000
     * ms timeout.
     */
    private int retriesLeft=3;
    /**
     * True once the prepared listener has run, and cleared by release. It gates
     * getCurrentPosition, isPlaying, pause and resumePlayback.
     */
    private boolean prepared=false;
    /**
     * Each createPlayer call replaces this timer with a new one.
     */
    private Timer myTimer;


    public final void createPlayer() {
        threadId = Thread.currentThread().getId();
        threadName = Thread.currentThread().getName();

        // An interrupted calling thread skips creation completely, so no timer is armed.
        if (Thread.currentThread().isInterrupted()) {
            Log.e("Player","Interupted, ignore create player");
            return;
        }

        requestAudioFocus();

        // Connection timeout handler
        myTimer = new Timer();
        // Runs once on the Timer's own thread after CONNECTION_TIMEOUT_MS (10000 ms), unless
        // release() or the prepared player cancels it first. If the player is still not prepared, a retry calls
        // createPlayer from that thread and arms another timer.
        myTimer.schedule(new TimerTask() {
            public void run() {

                // If there is no player when the timer fires, creation failed before the timeout.
                // That is reported as an error and not retried.
                if (mediaPlayer == null) {
                    callback.reportError("#KVP173 Không thể khởi tạo player, vui lòng thử lại!");

                } else {
                    if (!isPrepared()) {
                        if (retriesLeft > 0) {
                            retriesLeft--;
                            createPlayer();
                        } else {
                            callback.reportError("#KVP178 Kết nối mạng vượt quá thời gian cho phép, vui lòng thử lại.");

                        }
                    }
                }
            }

        }, PlayerConstants.CONNECTION_TIMEOUT_MS);




        try {
            // The URL is published to a static field of PlayerActivity before the player is built.
            PlayerActivity.playerTag = url;
            // A retry lets go of the player it replaces. The new one is prepared in the
            // background once its listeners are set, below. A failure to set the address reports an
            // error and stops here.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity, Uri.parse(url));
        } catch (Exception e) {
            callback.reportError("#186 : Không thể khởi tạo player, vui lòng thử lại!");
            mediaPlayer = null;
            return;
        }

        if (mediaPlayer == null) {
            callback.reportError("#191 :Không thể khởi tạo player, vui lòng thử lại!");
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Only stores the percentage; getBufferPercentage hands it to the controller's progress
        // bar.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });

        // The error code is kept and reported. Returning false tells MediaPlayer the error was not
        // handled, so its completion callback follows.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                errorCode=what;
                if (callback!=null)
                {
                    callback.reportError("Không thể khởi tạo player, vui lòng thử lại! ["+Integer.toString(what)+"|"+Integer.toString(extra)+"]");
                }
                return false;
            }
        });



        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {

                Log.e("Player","Prepared");
                // If the callback thread is interrupted, the prepared player is released and
                // prepared stays false, so the timer still treats the attempt as unprepared.
                if (Thread.currentThread().isInterrupted()) {
                    mp.release();
                    return;
                }
                // Prepared in time: the connection timer has nothing left to do.
                prepared = true;
                myTimer.cancel();

                // Example: with seekPosition 90000 and lastDuration 60000 the start point is past
                // the end, so playback starts from 0. With lastDuration 0, because getDuration has
                // not been called yet, the seek is used as given. In every branch the callback
                // hears that playback is ready before mp.start.
                if (seekPosition > 0)
                {
                    Log.e("Player","Seeking...");
                    if (lastDuration > 0) {
                        if (seekPosition >= lastDuration)
                        {
                            Log.e("Player","Invalid seek point");
                            callback.notifyPlaybackReady();
                            seekPosition = 0;
                            mp.start();
                        } else {
                            Log.e("Player", "Seek 2nd time");
                            mp.seekTo(seekPosition);
                            seekPosition = 0;
                            callback.notifyPlaybackReady();
                            mp.start();
                        }
                    }
                    else
                    {
                        Log.e("Player", "Seek with last duration = 0");
                        mp.seekTo(seekPosition);
                        seekPosition = 0;
                        callback.notifyPlaybackReady();
                        mp.start();
                    }
                } else {
                    Log.e("Player", "Without seek");
                    prepared = true;
                    callback.notifyPlaybackReady();
                    mp.start();
                }

                // Dimensions are read after playback starts; 1280x720 gives a ratio of about 1.78.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();


                    aspectRatio = (double)videoWidth / (double)videoHeight;


                Log.e("Player",  Integer.toString(videoWidth) + "x" + Integer.toString(videoHeight)+ "Ratio : " +Double.toString(aspectRatio)+ " , calling setRatio");


                // A failure in the callback's aspect-ratio update is logged and playback
                // continues.
                try {
                    callback.setAspectRatio(aspectRatio);
                }
                catch (Exception e)
                {
                    Log.e("Player", "Player set Ratio error");

                    e.printStackTrace();
                }
            }
        });



        // prepareAsync returns at once and the prepared or error listener fires later, so created
        // is set before preparation has finished.
        mediaPlayer.prepareAsync();
        created=true;

    }



    /**
     * A controller that has not been built yet counts as not showing.
     */
    public final boolean isControllerShowing() {
        return controller == null ? false : controller.isShowing();

    }

    /**
     * True once time marks are set and REQUIRED_SUBTITLES (2) loadSubtitle calls have been
     * counted, in either order.
     */
    public final boolean areSubtitlesReady()
    {
        return this.subtitlesReady;
    }

    public final int getSegmentEnd() {
        return segmentEnd;
    }

    /**
     * Restores the scan state so the next getSubtitleText scans from cue 0 with no end bound.
     */
    public final void resetSegment() {
        nextSegmentStart = 0;
        lastSegmentIndex = -1;
        segmentEnd = 999999;
        segmentStart = 0;
    }

    /**
     * Returns "Null" when no track is loaded, otherwise the text of a cue only on the call that
     * first matches it; later calls inside the same cue return "". Example with cues 1000–3000 and
     * 5000–7000: at 2000 cue 0 matches, at 2500 the scan reaches cue 1 and sets nextSegmentStart
     * to 5000. Until 5000 no scan runs, and at 6000 cue 1 matches. Seeking back before
     * segmentStart resets the scan. Before preparation the position is -1, which also resets and
     * returns "".
     */
    public final String getSubtitleText(int track) {

        if (subtitleTracks.size() == 0) {
            return "Null";

        }
        int position = getCurrentPosition();
        String renderText = "";

        if (position < segmentStart) {
            resetSegment();
        }

        if (position >= nextSegmentStart) {

            for (int i = lastSegmentIndex + 1; i < cueCounts.get(track); i++) {


                SubtitleCue cue = subtitleTracks.get(track).cues.get(i);
                if (cue.startMs <= position && position <= cue.endMs) {
                    renderText += cue.text;
                    lastSegmentIndex = i;

                    segmentStart = cue.startMs;
                    segmentEnd = cue.endMs;

                    // Setting i to the count ends the loop right after this match.
                    i = cueCounts.get(track);
                }
                else {
                    if (position < cue.startMs){
                        nextSegmentStart = cue.startMs;
                        // Ends the loop at the first cue that starts later. The scan relies on
                        // cues being in start order.
                        i = cueCounts.get(track) - 1;
                    }
                    // Cues that have already ended are passed over for good by advancing
                    // lastSegmentIndex.
                    if (position > cue.endMs) {
                        lastSegmentIndex = i;
                    }
                }
            }

        }

        return renderText;
    }

    @Override
    public final int getCurrentPosition() {
        // Returns -1 until prepared and after release.
        if ((mediaPlayer != null) && (prepared)) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * Walks the marks from last to first and returns the index of the last one that starts
     * strictly before the position, or 0 if none does. Example: marks at 0 s (index 1) and 60 s
     * (index 2) give 1 at 30000 ms and 0 at exactly 0 ms. It needs setTimeMarks and a created
     * player first.
     */
    public final int getCurrentMarkValue(){
        int position = mediaPlayer.getCurrentPosition();
        int i = timeMarks.size();
        for (i--; i >= 0; i--) {
            TimeMark mark = timeMarks.get(i);
            if (position>mark.startMillis) {
                return mark.index;
            }
        }
        return 0;

    }

    /**
     * Marks subtitles ready if both loads were already counted; loadSubtitle covers the opposite
     * order.
     */
    public final void setTimeMarks(ArrayList<TimeMark> markList) {
        this.timeMarks = markList;
        hasTimeMarks = true;
        if (this.loadedSubtitleCount == PlayerConstants.REQUIRED_SUBTITLES) {
            this.subtitlesReady = true;
        }
    }

    /**
     * Does nothing until prepared. Otherwise it asks for audio focus again and builds the
     * controller if no surface has built it yet.
     */
    public final void resumePlayback() {
        if (prepared) {
            requestAudioFocus();
            if (controller==null)
                ensureController();
            mediaPlayer.start();
        }
    }


    /**
     * True if either the TRACK_EN or the TRACK_VI track has at least one cue.
     */
    public final boolean hasSubtitles()
    {
        return hasTrack(PlayerConstants.TRACK_EN) || hasTrack(PlayerConstants.TRACK_VI);
    }

    public final boolean hasTrack(int track) {

        return cueCounts.get(track) > 0;
    }
    /**
     * A null or empty url still counts toward REQUIRED_SUBTITLES, so a missing track does not hold
     * back readiness. Otherwise it downloads with HttpPostTask and parses with ServerListTask,
     * blocking on get() for each, so the caller's thread waits for both. An interruption returns
     * and an ExecutionException is printed; in both cases the load is not counted. Loading the
     * same trackId again replaces its cues and counts again.
     */
    public final void loadSubtitle(String url, int trackId) {
        this.callback.logDebug("Initing subtitle [" + url + "][" + trackId + "]");

        if (url == null) {
            this.loadedSubtitleCount++;
            if (hasTimeMarks && (this.loadedSubtitleCount == PlayerConstants.REQUIRED_SUBTITLES)) {
                subtitlesReady = true;

            }

        }
        else
        {
            if (url.equals("")) {
                this.loadedSubtitleCount++;
                if (hasTimeMarks && (this.loadedSubtitleCount == PlayerConstants.REQUIRED_SUBTITLES)) {
                    subtitlesReady = true;
                }
            } else {
                this.callback.logDebugState();

                String downloadedData="";
                AsyncTask<String, Void, String> downloadTask =
                        new HttpPostTask().execute(url);
                try {
                    this.callback.logDebugState();
                    downloadedData = downloadTask.get();
                    this.callback.logDebugState();

                    AsyncTask<String, Void, ArrayList<SubtitleCue>> parseTask =
                            new ServerListTask().execute(downloadedData);
                    ArrayList<SubtitleCue> cues = parseTask.get();
                    subtitleTracks.put(trackId, new SubtitleTrack(trackId, cues));
                    cueCounts.put(trackId, subtitleTracks.get(trackId).cues.size());
                    this.loadedSubtitleCount++;
                    if (hasTimeMarks && (this.loadedSubtitleCount == PlayerConstants.REQUIRED_SUBTITLES)) {
                        subtitlesReady = true;
                    }
                    this.callback.logDebugState();


                } catch (InterruptedException e) {
                    callback.logDebug( "Init subtitle Interupted");
                    return;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    @Override
    public final boolean isPlaying() {
        // Returns false until prepared, whatever the MediaPlayer's own state.
        if ((mediaPlayer != null) && (prepared))
        {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public final void logRotation()
    {
        this.callback.logDebugState();
    }
    /**
     * Clears all three rotations on the UI thread, which undoes any of the flips below.
     */
    public final void resetRotation() {
        this.callback.logDebugState();
        if (activity ==null){
            this.callback.logDebugState();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                videoView.setRotation(0f);
                videoView.setRotationX(0f);
                videoView.setRotationY(0f);
            }
        });

    }
        /**
         * Flips set one axis to 180 and leave the other as it is, so flipVertical after
         * flipHorizontal gives both. Only resetRotation undoes them.
         */
        public final void flipVertical()
        {
            this.callback.logDebugState();
            if (activity ==null){
                this.callback.logDebugState();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    videoView.setRotationX(180f);
                }
            });
        }
        public final void flipHorizontal()
        {
            this.callback.logDebugState();
            if (activity ==null){
                this.callback.logDebugState();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    videoView.setRotationY(180f);
                }
            });
        }
        public final void flipBoth()
        {
            this.callback.logDebugState();
            if (activity ==null){
                this.callback.logDebugState();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    videoView.setRotationX(180f);
                    videoView.setRotationY(180f);
                }
            });

        }
    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * Returns 0 when there is no player or after an error. Otherwise it caches the duration in
     * lastDuration for the prepared listener's seek check. Any exception is logged and also gives
     * 0.
     */
    @Override
    public final int getDuration() {
        int retVal = 0;
        try {
            if (mediaPlayer != null) {
                if (errorCode == 0) {
                    lastDuration = mediaPlayer.getDuration();
                    retVal = lastDuration;
                }
            }
        } catch (Exception e) {
            this.callback.logDebugState();
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Reports false whenever there is no player, whatever prepared holds.
     */
    public final boolean isPrepared() {
        if (mediaPlayer != null)
            return prepared;
        else
        {
            this.callback.logDebugState();
            return false;
        }
    }

    /**
     * Always asks the callback to show its controls, even before preparation; it pauses the player
     * only once it is prepared.
     */
    @Override
    public final void pause() {
        this.callback.logDebugState();
        callback.showControls();
        if (prepared) mediaPlayer.pause();
    }

    /**
     * pause() runs first while the player is still usable. Clearing prepared turns position, play
     * state and resume into no-ops; cancelling the connection timer keeps it from creating the
     * player again.
     */
    public final void release() {
        pause();
        this.callback.logDebug("Video Player : Release ne");
        if (controller != null)
            controller.hide();
        if ((audioManager !=null) && (audioFocusListener != null))
            audioManager.abandonAudioFocus(audioFocusListener);
        prepared=false;
        if (myTimer != null)
            myTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Asks the callback to reload the stream before seeking to pos in ms. Unlike pause, it does
     * not check prepared first.
     */
    @Override
    public final void seekTo(int pos) {
        this.callback.logDebugState();
        this.callback.logDebugState();
        this.callback.reloadStream();
        mediaPlayer.seekTo(pos);
    }

    /**
     * Hides the callback's controls and then starts playback; any exception from either step is
     * printed and swallowed.
     */
    @Override
    public final void start() {
        this.callback.logDebugState();



        try {
            callback.hideControls();
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public class RemoteControlReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                keyEvent.getKeyCode();
            }
        }

    }
}
