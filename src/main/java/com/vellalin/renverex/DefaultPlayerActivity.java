/*
 * Plays one movie episode full screen on a TextureView through MediaPlayer, with timed subtitles
 * drawn over the picture and scheduled flips of the picture. When the texture surface becomes
 * available, the activity either starts the player from a known URL or first requests episode
 * data, which supplies the stream URL, the subtitle URLs and the flip schedule. Subtitles then
 * download and parse on worker threads while the player prepares. The prepared and size-change
 * callbacks fit the picture into the view and start playback. A main-thread Handler runs two
 * self-reposting pollers: one keeps the settings bar in step with the MediaController every 200
 * ms, the other refreshes the subtitle line and the flip every 400 ms, and pause, seek and error
 * callbacks stop or restart them.
 */
package com.vellalin.renverex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.turbomanage.httpclient.HttpResponse;
import com.td.api.JsonResponseHandler;
import com.td.api.LogSender;
import com.td.beans.Pair;
import com.td.beans.RecordKey;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.td.widget.TextViewOutline;
import com.td.widget.VerticalSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The activity is its own listener for the seven MediaPlayer callbacks it implements, for the
 * texture, for clicks, touches and the seek bar, and it is also the MediaPlayerControl the
 * controller drives, so all of these paths read and write the same fields.
 */
@SuppressLint("NewApi")
public class DefaultPlayerActivity extends Activity implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
        OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener, SurfaceTextureListener, OnClickListener, OnTouchListener,
        MediaPlayerControl, OnSeekBarChangeListener {

    /**
     * Subtitle text size in sp, kept between 16 and 60 by the seek bar mapping. It is static, so
     * the size chosen in one player instance carries over to the next one in the same process.
     */
    public static int subtitleSize = 28;
    /**
     * Flip type last applied to the view. -1 means none has been applied, so the next subtitle
     * poll applies whatever type is current.
     */
    public static int lastFlip = -1;

    /**
     * Cycled by the subtitle button and read by the subtitle poller to pick a list.
     */
    public static int subtitleMode = 1; // 0:Tat di, 1 viet, 2 eng
    public static int serverIndex = 0;
    /**
     * Playback position in ms as last read by a subtitle poll. It is 0 whenever the player is not
     * ready.
     */
    public static long currentPosition = 0;
    /**
     * Set true when episode data gives a URL starting with http, and set false again if the
     * download fails or parses to an empty list.
     */
    public static boolean hasVietSub = false;
    public static boolean hasEngSub = false;


    TextureView videoView;
    private Surface surface;
    private float aspectRatio;

    MediaController mediaController;
    RelativeLayout rootLayout;
    String movieId;
    String episodeId;
    String title;
    String movieUrl;
    String movieName;

    ViewGroup videoPrefLayout;

    Button subButton;
    Button sizeButton;
    Button serverButton;

    VerticalSeekBar verticalSeekBar;
    TextView epsNameView;
    TextViewOutline subtitleView;
    PrefsStore settings;
    FrameLayout videoContainer;
    AudioManager audioManager;

    /**
     * Player lifecycle code: -1 no player yet, 1 preparing, 2 prepared, 3 started, 4 paused.
     * isPlayerReady accepts only 2 to 4.
     */
    private int playerState = -1;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private MediaPlayer mediaPlayer = null;
    ViewGroup progressView = null;
    Handler handler = new Handler();

    /**
     * True when playback was stopped by a buffering stall and should resume when the stall ends.
     */
    private boolean pausedByBuffer = false;

    int totalEpisodes = 0;
    /**
     * Position in ms captured in onPause. start() seeks to it once after a later prepare.
     */
    int savedPosition = 0;
    Runnable noopRunnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * Hides the loading overlay only while the player is actually playing. Any exception, such as
     * a null player, is ignored, so the overlay simply stays up.
     */
    private Runnable hideProgressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (progressView != null) {
                    if (DefaultPlayerActivity.this.mediaPlayer.isPlaying()) {
                        progressView.setVisibility(ViewGroup.GONE);
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Makes the settings bar follow the controller: shown while the controller shows, and hidden
     * together with the size seek bar once it hides. It reposts itself every 200 ms until onPause
     * removes it.
     */
    Runnable controlsRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaController.isShowing()) {
                if (videoPrefLayout.getVisibility() == ViewGroup.GONE) {
                    videoPrefLayout.setVisibility(ViewGroup.VISIBLE);
                }
            } else {
                if (videoPrefLayout.getVisibility() == ViewGroup.VISIBLE) {
                    videoPrefLayout.setVisibility(ViewGroup.GONE);
                    verticalSeekBar.setVisibility(ViewGroup.GONE);
                }
            }
            handler.postDelayed(controlsRunnable, 200);
        }
    };

    /**
     * Posted with a delay from onProgressChanged, so the size label changes once dragging settles
     * rather than on every step.
     */
    Runnable subtitleSizeRunnable = new Runnable() {

        @Override
        public void run() {
            sizeButton.setText("Cỡ chữ " + subtitleSize);
        }
    };

    /**
     * Each 400 ms poll picks the text for the current position from the list of the active
     * language, shows or hides the subtitle view and size button by whether any language loaded,
     * then works out the flip type for the position. Mode 0 gets an empty label but keeps the view
     * visible.
     */
    Runnable subtitleRunnable = new Runnable() {
        @Override
        public void run() {
            String label = "";
            if (subtitleMode == 1) {
                label = getSubtitleText(vietSubtitles);
            } else if (subtitleMode == 2) {
                label = getSubtitleText(engSubtitles);
            }
            if (!hasEngSub && !hasVietSub) {
                subtitleView.setVisibility(ViewGroup.GONE);
                sizeButton.setVisibility(ViewGroup.GONE);
            } else {
                subtitleView.setVisibility(ViewGroup.VISIBLE);
                sizeButton.setVisibility(ViewGroup.VISIBLE);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
                subtitleView.setText(Html.fromHtml(label));
            }
            currentPosition = getCurrentPosition();
            // flip stays 0 when no schedule was loaded or when the position is negative.
            int flip = 0;
            // flipList entries hold a start time in seconds and a type, in list
            // order. The first entry's type applies before any start time is passed. After that,
            // the last entry whose start is earlier than the position wins. Example: entries
            // (0,"0") and (12.5,"1") at 13000 ms give 12500 < 13000, so the type is 1.
            if (currentPosition >= 0 && flipList.size() > 0) {
                flip = Integer.parseInt(flipList.get(0).type);
                for (int i = 0; i < flipList.size(); i++) {
                    Pair pair = flipList.get(i);
                    int value = (int) (Float.parseFloat(pair.start) * 1000f);
                    if (currentPosition > value) {
                        flip = Integer.parseInt(pair.type);
                        if (i == flipList.size() - 1) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            // Each branch runs only when the type differs from lastFlip, so the rotation is set
            // once per change rather than on every poll. Type 0 clears all rotations, 1 turns the
            // view 180 degrees about X (flipped vertically), 2 about Y (mirrored), and 3 about
            // both.
            if (flip == 0 && lastFlip != flip) {
                try {
                    // The handler runs on the main thread, so runOnUiThread executes this at once,
                    // in order.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setRotationX(0.0f);
                            videoView.setRotation(0.0f);
                            videoView.setRotationY(0.0f);
                        }
                    });
                } catch (Exception e) {

                }
            } else if (flip == 1 && lastFlip != flip) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setRotationX(180.0f);
                            videoView.setRotation(0.0f);
                            videoView.setRotationY(0.0f);
                        }
                    });
                } catch (Exception e) {

                }
            } else if (flip == 2 && lastFlip != flip) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setRotationX(0.0f);
                            videoView.setRotation(0.0f);
                            videoView.setRotationY(0.0f);
                        }
                    });
                } catch (Exception e) {

                }
                // For type 2 the reset above runs first, then the Y rotation, leaving only the
                // mirror applied.
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setRotationY(180.0f);
                            videoView.setRotationX(0.0f);
                            videoView.setRotation(0.0f);
                        }
                    });
                } catch (Exception e) {

                }
            } else if (flip == 3 && lastFlip != flip) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setRotationY(180.0f);
                            videoView.setRotationX(180.0f);
                            videoView.setRotation(0.0f);
                        }
                    });
                } catch (Exception e) {

                }

            }
            lastFlip = flip;
            // Removing first leaves at most one pending copy, even when another callback has
            // already posted this runnable.
            handler.removeCallbacks(subtitleRunnable);
            handler.postDelayed(subtitleRunnable, 400);
        }
    };

    String vietSubUrl = "";
    String engSubUrl = "";

    /**
     * Replaced as a whole by the worker thread after parsing, while the poller reads whichever
     * list is current.
     */
    ArrayList<RecordKey> vietSubtitles = new ArrayList<>();
    ArrayList<RecordKey> engSubtitles = new ArrayList<>();

    /**
     * Filled from the flipData array in list order. The poller relies on that order being
     * ascending by start.
     */
    ArrayList<Pair> flipList = new ArrayList<>();

    /**
     * Cached total length in ms. -1 means unknown.
     */
    int duration = -1;
    int bufferPercent = 0;

    boolean hasFlag = false;

    /**
     * Number of playback errors seen. Only the first one triggers an automatic retry.
     */
    int errorCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        settings = new PrefsStore(this);
        setContentView(R.layout.myplayer);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_main);
        rootLayout.setOnTouchListener(this);
        videoContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        progressView = (ViewGroup) findViewById(R.id.progress_);

        // The loading overlay stays up until playback reports progress.
        progressView.setVisibility(View.VISIBLE);

        videoView = (TextureView) findViewById(R.id.surface);
        videoView.setScaleX(1.00001f);
        // Nothing starts playing until this listener receives onSurfaceTextureAvailable, because
        // the player needs the texture's Surface.
        videoView.setSurfaceTextureListener(this);
        videoPrefLayout = (ViewGroup) findViewById(R.id.videoPref);
        subButton = (Button) findViewById(R.id.btn_Sub);
        sizeButton = (Button) findViewById(R.id.btn_size_sub);
        serverButton = (Button) findViewById(R.id.btn_server);
        verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar);

        epsNameView = (TextView) findViewById(R.id.tv_eps_name);

        subtitleView = (TextViewOutline) findViewById(R.id.tv_sub);
        title = getIntent().getStringExtra("title");
        movieId = getIntent().getStringExtra("mov_id");
        episodeId = getIntent().getStringExtra("eps_id");
        movieName = getIntent().getStringExtra("mov_name");
        // Server choice stored in preferences. The server screen changes it and onResume picks it
        // up.
        serverIndex = settings.getChooseServerSetting();
        try {
            totalEpisodes = getIntent().getIntExtra("total", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A total of 0 means a single movie, so the episode title is left out of the heading.
        if (totalEpisodes == 0) {
            epsNameView.setText(movieName);
        } else {
            epsNameView.setText(movieName + " - " + title);
        }

        mediaController = new MediaController(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AppUtils.getDensity(this);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 30;
        subtitleView.setLayoutParams(params);
        subtitleView.setTextColor(Color.parseColor("#ffff80"));
        subtitleView.setTextSize(subtitleSize);
        // The seek bar runs 0 to 44 and maps to sizes 16 to 60. The default 28 starts at progress
        // 12.
        verticalSeekBar.setMax(44);
        verticalSeekBar.setProgress(subtitleSize - 16);
        verticalSeekBar.setVisibility(View.GONE);
        verticalSeekBar.setOnSeekBarChangeListener(this);
        subButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        serverButton.setOnClickListener(this);

        // Registering the controls here lets onTouch recognise them and leave the controller alone
        // when they are pressed.
        verticalSeekBar.setOnTouchListener(this);
        serverButton.setOnTouchListener(this);
        sizeButton.setOnTouchListener(this);
        subButton.setOnTouchListener(this);

    }

    /**
     * Creates and configures a new MediaPlayer for movieUrl on the current Surface and starts
     * asynchronous preparation. The labels are refreshed on the UI thread first, because the
     * caller may be on another thread.
     */
    final void initPlayer() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                serverButton.setText("Server " + settings.getChooseServerSetting());
                sizeButton.setText("Cỡ chữ " + subtitleSize);
                updateSubtitleUi();
            }
        });

        Log.e("Khoa", "Init player");
        try {
            // Marks the player as preparing, so isPlayerReady stays false until onPrepared sets
            // state 2.
            playerState = 1;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(DefaultPlayerActivity.this, Uri.parse(movieUrl));
            // surface was created in onSurfaceTextureAvailable, which always runs before this.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnPreparedListener(this);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);

            // Returns at once. onPrepared, or onError, follows when preparation ends.
            mediaPlayer.prepareAsync();
            Log.e("Khoa", "Bat dau chay film");
        } catch (Exception ex) {
            // Failures that carry no message are only printed, not reported.
            if (ex.getLocalizedMessage() != null) {
                reportError("#3 Lỗi khởi tạo được player: " + ex.getLocalizedMessage());
            }
            ex.printStackTrace();
        }
    }

    /**
     * Turns a downloaded subtitle body into timed records. It first reverses a character shift,
     * then reads SRT-style blocks: a time line such as "00:00:01,500 --> 00:00:03,000", then text
     * lines, then a blank line. Example: the lines "1", that time line, "Hello", "" give a record
     * (1500, 3000, "Hello").
     */
    static ArrayList<RecordKey> parseSubtitles(String in) throws UnsupportedEncodingException {
        ArrayList<RecordKey> subtitles = new ArrayList<>();
        try {
            // undo the one-step shift applied to the last byte of each character
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < in.length(); i++) {
                int c = in.charAt(i);

                // Line breaks pass through unshifted, so the block structure survives the decoding
                // step.
                if (c == '\r' || c == '\n') {
                    sb.append((char) c);
                } else if (c >= 128) {
                    // Chars 192 to 223 open a two-char group: the lead char is kept and the next
                    // one shifted down by one. Any other char at or above 128 opens a three-char
                    // group whose third char is shifted. A group cut off by the end of input
                    // throws here, and the method returns an empty list.
                    if (c > 191 && c < 224) {
                        char c2 = in.charAt(i + 1);
                        sb.append((char) c);
                        sb.append((char) (c2 - 1));
                        i++;
                    } else {
                        sb.append((char) c);
                        sb.append(in.charAt(i + 1));
                        sb.append((char) (in.charAt(i + 2) - 1));
                        i += 2;
                    }
                } else {
                    // A char below 128 is shifted down by one, so 'B' becomes 'A'.
                    c--;
                    sb.append((char) c);
                }
            }
            // Every char built above is below 256, so ISO-8859-1 turns each into exactly one byte.
            // Reading those bytes as UTF-8 then rebuilds the multi-byte characters.
            final String decoded = new String(sb.toString().getBytes("ISO-8859-1"), "UTF-8");

            final String[] lines = decoded.split("\n");
            // Stays 1 until a time line is seen, which keeps cue index numbers out of the text.
            int timeLine = 1;// 0:subtitle, 1 time
            String text = "";
            int[] time = new int[]{-1, -1};
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // A blank line closes the current cue, even when its text is empty.
                if (line == null || line.trim().equals("") || line.trim().equals("\n") || line.trim().equals("\r")) {
                    // Removes the trailing "<br>" left by the last text line, so "Hi<br>" becomes
                    // "Hi".
                    if (text != null && text.length() > 4) {
                        text = text.substring(0, text.length() - 4);
                    }
                    subtitles.add(new RecordKey(time[0], time[1], text));
                    timeLine = 1;
                    text = "";
                    continue;
                }
                int start = line.indexOf("-->");
                // Lines without an arrow are text only after a time line. Before that, for example
                // the number line, they are dropped.
                if (start == -1) {
                    //subtitle
                    if (timeLine == 1) {

                    } else {
                        text = text + line + "<br>";
                    }

                } else {
                    //time line
                    timeLine = 0;
                    // Malformed ranges give {-1, -1}. Positions are never negative, so such cues
                    // never display.
                    time = parseTimeRange(line);
                }
                // Flushes the final cue when the body does not end with a blank line. A blank
                // final line has already hit the continue above, so nothing is added twice.
                if (i == lines.length - 1) {
                    if (text != null && text.length() > 4) {
                        text = text.substring(0, text.length() - 4);
                    }
                    subtitles.add(new RecordKey(time[0], time[1], text));
                    text = "";
                    timeLine = 1;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return subtitles;

    }

    /**
     * Converts "h:m:s,ms" to milliseconds. "01:02:03,250" gives 3600000 + 120000 + 3250 = 3723250.
     * A timestamp without exactly three fields, or with bad numbers, gives 0.
     */
    private static int parseTimestamp(String timestamp) {
        int result = 0;
        try {
            String[] parts = timestamp.split(":");
            if (parts.length == 3) {
                int hoursAndMinutes = Integer.parseInt(parts[0]) * 1000 * 60 * 60//hours
                        + Integer.parseInt(parts[1]) * 1000 * 60;//minutes
                float sec = Float.parseFloat(parts[2].replace(",", "."));
                result = (int) (sec * 1000) + hoursAndMinutes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Splits a time line on " --> " and returns {start, end} in ms. Anything other than exactly
     * two sides gives {-1, -1}.
     */
    private static int[] parseTimeRange(String line) {
        try {
            line = line.trim();
            String[] times = line.split(" --> ");
            if (times.length == 2) {
                int startTime = parseTimestamp(times[0]);
                int endTime = parseTimestamp(times[1]);
                return new int[]{startTime, endTime};
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new int[]{-1, -1};
    }

    /**
     * Runs on a worker thread started from onSurfaceTextureAvailable. If only one language is
     * available it becomes the mode, then a download is requested for each available language.
     */
    final void loadSubtitles() {
        if (hasEngSub && !hasVietSub) {
            subtitleMode = 2;
        }
        if (!hasEngSub && hasVietSub) {
            subtitleMode = 1;
        }
        if (hasVietSub) {
            new LogSender(new JsonResponseHandler() {
                @Override
                public void onJsonResult(HttpResponse jsonString) {
                    final String body = jsonString.getBodyAsString();
                    // Parsing runs on its own thread, and the refresh is posted to the main thread
                    // because views may only change there.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                // An empty or missing body hides this language instead of keeping
                                // an empty list.
                                if (body != null && !body.equals("")) {
                                    vietSubtitles = parseSubtitles(body);
                                    if (vietSubtitles.size() == 0) {
                                        hasVietSub = false;
                                    } else {
                                        hasVietSub = true;
                                    }
                                } else {
                                    hasVietSub = false;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                hasVietSub = false;

                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateSubtitleUi();
                                }
                            });
                        }
                    }).start();

                }

                @Override
                public void onError(Exception ex) {
                    // A failed download hides the language, and the buttons are refreshed to
                    // match.
                    hasVietSub = false;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateSubtitleUi();
                        }
                    });
                }
            }).sendRequest(vietSubUrl);
        }
        if (hasEngSub) {
            new LogSender(new JsonResponseHandler() {
                @Override
                public void onJsonResult(HttpResponse jsonString) {
                    final String body = jsonString.getBodyAsString();

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                if (body != null && !body.equals("")) {
                                    engSubtitles = parseSubtitles(body);
                                    if (engSubtitles.size() == 0) {
                                        hasEngSub = false;
                                    } else {
                                        hasEngSub = true;
                                    }
                                } else {
                                    hasEngSub = false;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                hasEngSub = false;

                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateSubtitleUi();
                                }
                            });
                        }
                    }).start();

                }

                @Override
                public void onError(Exception ex) {
                    hasEngSub = false;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateSubtitleUi();
                        }
                    });
                }
            }).sendRequest(engSubUrl);
        }
    }

    /**
     * Stops both pollers and reads the position while the player is still in its current state, so
     * a rebuilt player can resume from it via start().
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(controlsRunnable);
        handler.removeCallbacks(subtitleRunnable);
        savedPosition = getCurrentPosition();
        Log.e("Khoa", "onpause=" + savedPosition);
        pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the pollers removed in onPause and refreshes the server label, which the server
        // screen may have changed.
        handler.post(controlsRunnable);
        if (serverIndex != settings.getChooseServerSetting()) {
            serverIndex = settings.getChooseServerSetting();
        }
        serverButton.setText("Server " + settings.getChooseServerSetting());
        handler.removeCallbacks(subtitleRunnable);
        handler.post(subtitleRunnable);
        // Fits the picture again using the sizes stored by adjustVideoAspect.
        if (videoWidth != 0 && videoWidth != 0) {
            aspectRatio = videoWidth / videoWidth;
            adjustVideoAspect(videoWidth, videoHeight);
        }

    }

    /**
     * Shows the subtitle and size buttons only when at least one language loaded, and labels the
     * subtitle button with the current mode.
     */
    final void updateSubtitleUi() {
        if (hasEngSub || hasVietSub) {
            subButton.setVisibility(View.VISIBLE);
            sizeButton.setVisibility(View.VISIBLE);
        } else {
            subButton.setVisibility(View.GONE);
            sizeButton.setVisibility(View.GONE);
        }
        if (subtitleMode == 0) {
            subButton.setText("Tắt phụ đề");
        } else if (subtitleMode == 1) {
            subButton.setText("Tiếng Việt");
        } else {
            subButton.setText("Tiếng Anh");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Showing the controller on each button press keeps the settings bar, which follows
            // it, on screen.
            mediaController.show();
        } catch (Exception ex) {

        }
        switch (v.getId()) {
            case R.id.btn_Sub:
                // Advances 0 to 1 to 2 and back to 0, skipping missing languages. With English
                // only, 0 goes to 1 and is bumped to 2, and 2 goes to 0. With Vietnamese only, 1
                // goes to 2 and is bumped to 0.
                subtitleMode = (subtitleMode + 1) % 3;
                if (hasEngSub && !hasVietSub && subtitleMode == 1) {
                    subtitleMode = 2;
                }
                if (!hasEngSub && hasVietSub && subtitleMode == 2) {
                    subtitleMode = 0;
                }
                updateSubtitleUi();
                break;
            case R.id.btn_size_sub: {
                if (verticalSeekBar.getVisibility() == ViewGroup.GONE) {
                    verticalSeekBar.setVisibility(ViewGroup.VISIBLE);
                } else {
                    verticalSeekBar.setVisibility(ViewGroup.GONE);
                }
            }
            break;
            case R.id.btn_server:
                // The chosen server is read back in onResume.
                startActivity(new Intent(this, ListServerActivity.class));
                break;
            default:
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the buffer percentage on the loading overlay while not playing, and hides the overlay
     * once playback runs. The percentage is kept for getBufferPercentage.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int per) {
        try {
            if (!mediaPlayer.isPlaying()) {
                // At 0 percent the subtitle poll is reposted, so the line and flip stay current
                // for the new position.
                if (per == 0) {
                    ((TextView) progressView.findViewById(R.id.loading)).setText("buffering...");
                    handler.removeCallbacks(subtitleRunnable);
                    handler.post(subtitleRunnable);
                } else {
                    ((TextView) progressView.findViewById(R.id.loading)).setText("buffering " + per + "%");
                }
            } else {
                handler.post(hideProgressRunnable);
            }
            bufferPercent = per;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Pauses during a buffering stall and resumes at its end, but only if playback was running or
     * had been started. Returning true marks the info as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int errorCode, int extra) {
        switch (errorCode) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                try {
                    if (mediaPlayer.isPlaying()) {
                        // Pausing here is marked with pausedByBuffer, so a user pause is never
                        // undone by the end of the stall.
                        mediaPlayer.pause();
                        pausedByBuffer = true;
                        progressView.setVisibility(ViewGroup.GONE);
                    } else {
                        // Not playing: resumed after the stall only if it was started, not paused.
                        pausedByBuffer = playerState == 3;
                    }
                    handler.removeCallbacks(subtitleRunnable);
                    handler.post(subtitleRunnable);
                } catch (Exception ex) {

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                try {
                    // A stall that began while the user had paused (state 4) leaves the flag
                    // false, so playback stays paused.
                    if (pausedByBuffer) {
                        mediaPlayer.start();
                        pausedByBuffer = false;
                        progressView.setVisibility(ViewGroup.GONE);
                    }
                } catch (Exception ex) {

                }
                break;
        }
        return true;
    }

    /**
     * Returns the text of the first record whose start and end, both inclusive, contain the
     * current position. It returns an empty string when subtitles are off, no list is available,
     * or no record matches.
     */
    private String getSubtitleText(ArrayList<RecordKey> subtitleRecords) {
        try {
            if (subtitleMode == 0) {
                return "";
            }
            currentPosition = getCurrentPosition();
            if (subtitleRecords == null) {
                return "";
            }
            if (subtitleRecords.size() == 0) {
                return "";
            }
            // Linear scan, so the first match wins when cues overlap.
            for (int i = 0; i < subtitleRecords.size(); i++) {
                if (subtitleRecords.get(i).getStart() <= currentPosition
                        && currentPosition <= subtitleRecords.get(i).getEnd()) {
                    return subtitleRecords.get(i).getText();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Maps seek bar progress to a size (progress 12 gives 28 sp) and applies it at once. The
     * button label follows after 500 ms without changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        subtitleSize = 16 + progress;
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
        handler.removeCallbacks(subtitleSizeRunnable);
        handler.postDelayed(subtitleSizeRunnable, 500);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A touch anywhere except the four controls toggles the controller and re-syncs the settings
     * bar immediately instead of waiting for the next 200 ms poll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.vertical_Seekbar && v.getId() != R.id.btn_Sub && v.getId() != R.id.btn_server
                && v.getId() != R.id.btn_size_sub) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
                handler.removeCallbacks(controlsRunnable);
                handler.post(controlsRunnable);
            }
        }
        // Returning false lets each view go on to its own click and drag handling.
        return false;
    }

    /**
     * Stops and frees the player. Errors are ignored, so teardown always reaches the end.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.stop();
                mediaPlayer.release();
                // Clearing the field makes isPlayerReady false, so the control methods fall back
                // to their defaults.
                mediaPlayer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Zeroed sizes let the next onVideoSizeChanged read fresh values from the player.
     */
    private void resetState() {
        videoWidth = 0;
        videoHeight = 0;
        currentPosition = 0;
    }

    /**
     * Letterboxes the video inside the view through the TextureView transform. For a 1080x1920
     * view and a 1280x720 video, the ratio is 0.5625 and the full-width height is 607, which is
     * below 1920. The width stays 1080, the height is 607, the y offset is (1920-607)/2 = 656, and
     * the y scale is 607/1920.
     */
    private void adjustVideoAspect(int videoWidth, int videoHeight) {
        int view_width = videoView.getWidth();
        int view_height = videoView.getHeight();

        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (view_height > (int) (view_width * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = view_width;
            newHeight = (int) (view_width * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = view_height;
            newWidth = (int) (view_height / aspectRatio);
        }
        int xoff = (view_width - newWidth) / 2;
        int yoff = (view_height - newHeight) / 2;

        // The texture fills the whole view by default, so the scale shrinks it to the fitted size
        // and the translate centres it.
        Matrix txform = new Matrix();
        videoView.getTransform(txform);
        txform.setScale((float) newWidth / view_width, (float) newHeight / view_height);
        txform.postTranslate(xoff, yoff);
        videoView.setTransform(txform);
        // The stored sizes become the fitted view size, which later refits in onResume reuse.
        this.videoWidth = newWidth;
        this.videoHeight = newHeight;
    }

    /**
     * Fits the picture and then starts. If videoHeight is 0, the integer division throws, the fit
     * is skipped, and start() still runs.
     */
    private void applyVideoSizeAndStart() {
        try {
            aspectRatio = videoWidth / videoHeight;
            adjustVideoAspect(videoWidth, videoHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        start();
    }

    /**
     * Wraps the texture in the Surface the player draws on. Without a URL it requests episode
     * data, fills the URL, subtitle flags and flip schedule, then starts subtitle loading and the
     * player. Otherwise the player starts at once.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);

        if (movieUrl == null || movieUrl.equals("")) {
            LogSender sender = new LogSender(new JsonResponseHandler() {
                @Override
                public void onJsonResult(final JSONObject json) {
                    try {
                        // Only success == 1 counts as valid data. Any other value is reported and
                        // offered for retry.
                        final int status = json.getInt("success");
                        if (status == 1) {
                            movieUrl = json.getString("movieURL");
                            try {
                                JSONObject subData = json.getJSONObject("subtitleURL");
                                if (subData.has("vietnam")) {
                                    try {
                                        JSONObject vietnam = subData.getJSONObject("vietnam");
                                        final JSONObject subtitleData = vietnam.getJSONObject("subtitleData");
                                        vietSubUrl = subtitleData.getString("bottom");
                                        // Only a value starting with http enables the language.
                                        // Any other value leaves the flag unchanged.
                                        if (vietSubUrl.startsWith("http")) {
                                            hasVietSub = true;
                                        }
                                    } catch (Exception ex) {
                                        hasVietSub = false;
                                        ex.printStackTrace();
                                    }
                                }
                                if (subData.has("english")) {
                                    try {
                                        JSONObject vietnam = subData.getJSONObject("english");
                                        final JSONObject subtitleData = vietnam.getJSONObject("subtitleData");
                                        engSubUrl = subtitleData.getString("bottom");
                                        if (engSubUrl.startsWith("http")) {
                                            hasEngSub = true;
                                        }
                                    } catch (Exception ex) {
                                        hasEngSub = false;
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                // A missing subtitleURL object clears both flags, while the movie
                                // still plays.
                                hasEngSub = false;
                                hasVietSub = false;
                                ex.printStackTrace();
                            }


                            try {
                                // A missing or bad flipData array just leaves the schedule empty,
                                // so no flip is applied.
                                JSONArray array = json.getJSONArray("flipData");
                                for (int i = 0; i < array.length(); i++) {
                                    Pair entry = new Pair();
                                    JSONObject flip = array.getJSONObject(i);
                                    entry.start = flip.getString("start");
                                    entry.type = flip.getString("type");
                                    flipList.add(entry);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Subtitles load on their own thread while the player is built on the
                            // main thread, so playback does not wait for them.
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    loadSubtitles();
                                }
                            });
                            thread.start();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    initPlayer();
                                }
                            });
                        } else {
                            // Reported with a code, then the user decides whether to reload.
                            reportError("#2: Dữ liệu không đúng success!=1");
                            showRetryDialog();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reportError("#1: Không lấy được dữ liệu");
                        showRetryDialog();
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(DefaultPlayerActivity.this, "Có lỗi trong quá trình lấy dữ liệu, xin thử lại", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        }
                    });
                }
            });
            sender.sendEpisodeRequest(settings.getAccessToken(), settings.getExpire(), movieId, episodeId);
        } else {
            initPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Frees the texture, the player and the Surface wrapper in that order, so the player does not
     * keep drawing into a released surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surface.release();
        releasePlayer();
        this.surface.release();
        resetState();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Attaches the controller only once the player is prepared, so it queries a ready player. Then
     * it reads the size, fits the picture and starts.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playerState = 2;
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(videoContainer);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        applyVideoSizeAndStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
        } catch (Exception ex) {

        }
        resetState();
    }

    /**
     * At the end of playback the player is freed, and later control calls fall back to their
     * defaults.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        resetState();
    }

    /**
     * The player's size is taken only when none is stored. Each size change refits and calls
     * start() again.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        }
        applyVideoSizeAndStart();
    }

    /**
     * Seeks back, once, to the position saved in onPause. Values of 5 ms or less count as the beginning.
     * Subtitle polling restarts even when the player is not ready.
     */
    @Override
    public void start() {
        try {
            if (isPlayerReady()) {
                // State 3 marks the player as started, which onInfo uses to decide whether to
                // resume after a stall.
                playerState = 3;
                mediaPlayer.start();
                if (savedPosition > 5) {
                    mediaPlayer.seekTo(savedPosition);
                    // Used once: later starts go on from where playback is.
                    savedPosition = 0;
                }
            }
        } catch (Exception ex) {
        }
        handler.removeCallbacks(subtitleRunnable);
        handler.post(subtitleRunnable);
    }

    /**
     * Pauses a ready player, marks state 4 and stops the subtitle poll, so the line and flip
     * freeze until start().
     */
    @Override
    public void pause() {
        try {
            if (isPlayerReady()) {
                playerState = 4;
                mediaPlayer.pause();
            }

        } catch (Exception ex) {
        }
        handler.removeCallbacks(subtitleRunnable);
    }

    /**
     * Caches the first positive duration. Until then every call queries the player again, and it
     * returns -1 without a player or on failure.
     */
    @Override
    public int getDuration() {
        try {
            if (duration > 0) {

            } else {
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                } else {
                    duration = -1;
                }
            }
            return duration;
        } catch (Exception ex) {
            duration = -1;
            return duration;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Returns the last buffering percentage while a player exists, and 0 otherwise.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        } else {
            return 0;
        }
    }

    /**
     * Resetting lastFlip forces the flip for the new position to be reapplied, and the subtitle
     * poll removed by seekTo is restarted.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        lastFlip = -1;
        bufferPercent = mediaPlayer.getDuration();
        handler.removeCallbacks(subtitleRunnable);
        handler.post(subtitleRunnable);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * True only for states 2 to 4 with a live player, meaning it has been prepared and may be
     * queried or controlled.
     */
    private boolean isPlayerReady() {
        return mediaPlayer != null && playerState != -1 && playerState != 0 && playerState != 1;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns 0 while no prepared player exists, so subtitle and flip lookups treat that time as
     * the start.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if (isPlayerReady()) {
                return mediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {

            }
            return 0;
        }
    }

    /**
     * Stops the subtitle poll during the seek. onSeekComplete restarts it for the new position.
     */
    @Override
    public void seekTo(int position) {
        try {
            handler.removeCallbacks(subtitleRunnable);
            mediaPlayer.seekTo(position);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * The first error triggers one automatic reinitialisation of a new player, the failed one
     * released. A second error shows the retry dialog. Returning true marks the error handled, so
     * no completion follows it to release the new player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("Khoa", "on error " + what + "---" + extra);
        // The error is handled on the UI thread, since it rebuilds the player and may show a
        // dialog.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // errorCount is only ever incremented, so each activity instance makes a single
                // automatic retry.
                if (errorCount == 0) {
                    errorCount++;
                    releasePlayer();
                    initPlayer();
                    reportError("#4 Lỗi khởi tạo player thành công nhưng không chạy. Thử lại 1 lần nữa");
                } else {
                    reportError("#5 Lỗi khởi tạo player thành công nhưng không chạy. Kết thúc 2 lần thử play");
                    showRetryDialog();
                }
            }
        });
        return true;
    }

    /**
     * Sends the user, movie, episode and stream URL along with the message. String.valueOf turns
     * null ids into text, and any failure is ignored so reporting never interrupts playback.
     */
    final void reportError(String message) {
        try {
            new LogSender(new JsonResponseHandler()).sendLog(settings.getAccessUserId(), settings.getUserName(), String.valueOf(movieName), String.valueOf(movieId),
                    String.valueOf(episodeId), movieUrl, message);
        } catch (Exception ex) {

        }

    }

    /**
     * Shows a dialog that can't be cancelled. The user either reloads the same screen or leaves
     * it.
     */
    final void showRetryDialog() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            DefaultPlayerActivity.this);
                    builder.setTitle("Vidora");
                    builder.setMessage("Không thể khởi tạo player, bạn có muốn thử lại không?")
                            .setCancelable(false)
                            .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Restarting with the same intent gives a fresh instance with
                                    // no stream URL, so the episode data is requested again.
                                    finish();
                                    startActivity(getIntent());
                                }
                            })
                            .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
