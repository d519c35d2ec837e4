/*
 * Loads one episode's metadata from an HTTP endpoint during construction and blocks until it
 * arrives, then parses the JSON into an episode name, a stream URL, Vietnamese and English
 * subtitle bodies and a list of timed flip marks. From these it builds a Kem_VideoPlayer on the
 * shared TextureView and adds a styled SubtitleView to the container. A Timer task runs every 40
 * ms on its own thread and applies each flip mark as playback reaches it. The same task posts the
 * current subtitle text to the view on the UI thread. The TextureView callbacks attach the surface
 * once both the surface and a created player exist, and loadData covers the case where the surface
 * already exists.
 */
package net.renverex.player;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoviePlayerController implements TextureView.SurfaceTextureListener {

  private Timer timer;
  private SubtitleTickTask tickTask;
  private Kem_VideoPlayer player;
  
  private final String subtitleColor = "#ffff80";
  private SubtitleView subtitleView;
  
  private int movId = 0;
  private int epsId = 0;
  private String token = "";
  private String expire = "";
  private String movieDataUrl;
  /**
   * Rebuilt on every loadData, one mark per flipData entry, and handed to the player, which the
   * tick task queries through getCurrentMarkValue.
   */
  private ArrayList<TimeMark> flipEvents;
  private String episodeName;
  /**
   * Starts at -1 so the first tick always counts as a change and applies whatever mark is current,
   * including 0.
   */
  private int lastFlipType = -1;
  private String movieUrl;
  private String subtitleVi;
  private String subtitleEn;
  private int videoMode = 0;
  private boolean initialized = false;
  private RelativeLayout container;
  private TextureView textureView;
  public PlayerFragment logger;
  private FragmentActivity activity;

  public MoviePlayerController(FragmentActivity activity, PlayerFragment fragment, RelativeLayout container, TextureView playerTextureView, Bundle bundle, int videoMode) {
    this.container = container;
    this.textureView = playerTextureView;
    this.logger = fragment;
    logger.logDebugState();
    this.videoMode = videoMode;
    this.activity = activity;
    movId = bundle.getInt("mov_id");
    epsId = bundle.getInt("eps_id");
    token = bundle.getString("token");
    expire = bundle.getString("expire");

    // Only spaces in expire are escaped, to %20; no other part of the query is encoded.
    movieDataUrl = "https://player-api.example/" + "api/android/" + "&mov_id=" + Integer.toString(movId) + "&eps_id=" + Integer.toString(epsId) + "&accesstoken=" + token + "&expire=" + expire.replace(" ", "%20");

    loadData();
  }

  /**
   * Called from the constructor and again for a reload. Errors are split by stage: parse failures
   * report #124, player and view setup failures #VSTL249, an interrupted wait #128, a failed HTTP
   * task #131, and anything else, such as a non-numeric flip type, #135.
   */
  final void loadData() {
    try {
      logger.logDebugState();
      HttpPostTask postTask = new HttpPostTask();
      logger.logDebugState();
      AsyncTask<String, Void, String> dataTask = postTask.execute(movieDataUrl);

      try {
        // AsyncTask.get blocks the calling thread until the POST task finishes, so construction
        // waits on the network.
        String movieData = dataTask.get();

        try {
          logger.logDebugState();
          logger.logDebugState();

          JSONObject json = new JSONObject(movieData);
          episodeName = json.getString("epsName");
          movieUrl = json.getString("movieURL");
          String subtitleData = json.getString("subtitleURL");

          // The literal "[]" means no subtitles, so subtitleEn keeps its previous value, which is
          // null on the first load.
          if (subtitleData.equals("[]")) {
            subtitleVi = "";
          } else {
            JSONObject subtitleArray = new JSONObject(subtitleData);
            // Each language is parsed on its own, so a missing or malformed entry only blanks that
            // language.
            try {
              JSONObject viData = new JSONObject(subtitleArray.getString("vietnam"));
              subtitleVi = new JSONObject(viData.getString("subtitleData")).getString("bottom");
            } catch (Exception e) {
              subtitleVi = "";
            }

            try {
              JSONObject enData = new JSONObject(subtitleArray.getString("english"));
              subtitleEn = new JSONObject(enData.getString("subtitleData")).getString("bottom");
            } catch (Exception e) {
              subtitleEn = "";
            }
          }

          flipEvents = new ArrayList<TimeMark>();
          if (json.has("flipData")) {
            String flipData = json.getString("flipData");
            // Skips "[]" and shorter values, which hold no marks.
            if (flipData.length() > 2) {
              JSONArray flipList = new JSONArray(flipData);

              for (int i = 0; i < flipList.length(); i++) {
                JSONObject flip = new JSONObject(flipList.getString(i));
                // The type arrives as a string and must parse as an integer, because the tick task
                // switches on 1, 2 and 3.
                TimeMark mark = new TimeMark(
                  flip.getDouble("start"),
                  Integer.parseInt(flip.getString("type"))
                );
                flipEvents.add(mark);
              }
            }
          }

          logger.logDebugState();
          try {
            // With no activity nothing is built, and the timer is not started.
            if (activity == null) {
              logger.logDebug("VideoSurfaceTextureListener : Init video when ac == null");
            } else {
              initialized = true;

              logger.logDebugState();
              logger.logDebug("Movie url : " + movieUrl);

              // The character right after "server" in the movie URL is the server number
              int start = movieUrl.indexOf("server") + 6;
              // For example, a URL containing "server3/" gives the label "Server 3". If "server"
              // is absent, indexOf returns -1, so start is 5 and the character at index 5 is used
              // instead.
              String serverNumber = movieUrl.substring(start, start + 1);
              logger.setServerLabel("Server " + serverNumber);

              logger.logDebugState();
              // A reload replaces the running player and its subtitle view.
              if (player != null) {
                player.release();
              }
              container.removeView(subtitleView);
              // The player is created before the views so that setTimeMarks and loadSubtitle have
              // a target, and createPlayer must run before attachSurface.
              player = new Kem_VideoPlayer(activity, logger, movieUrl, textureView, videoMode);
              player.setTimeMarks(flipEvents);

              logger.logDebugState();

              // Screen size
              RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
              );
              textureView.setLayoutParams(videoParams);

              // Subtitle view
              subtitleView = new SubtitleView(activity);
              subtitleView.setShadow(PlayerConstants.SUBTITLE_SHADOW_RADIUS, PlayerConstants.SUBTITLE_SHADOW_OFFSET, PlayerConstants.SUBTITLE_SHADOW_OFFSET);
              subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
              subtitleView.setTextColor(Color.parseColor(subtitleColor));
              subtitleView.setTextSize(PlayerConstants.FONT_SIZE_MEDIUM);

              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
              );
              params.alignWithParent = true;
              params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              params.addRule(RelativeLayout.CENTER_HORIZONTAL);
              params.bottomMargin = PlayerConstants.SUBTITLE_STEP_MS;

              subtitleView.setLayoutParams(params);
              container.addView(subtitleView);
              // Stretches subtitle glyphs vertically by 20% without changing the width.
              subtitleView.setScaleY(1.2f);

              if (subtitleVi.equals("")) {
                logger.logDebugState();
              }

              player.loadSubtitle(subtitleVi, PlayerConstants.TRACK_EN);
              player.loadSubtitle(subtitleEn, PlayerConstants.TRACK_VI);
              player.createPlayer();
              // On a reload the surface is already there and is not reported again.
              if (textureView.isAvailable()) {
                player.attachSurface(textureView.getSurfaceTexture());
              }

              // startTimer does nothing if a timer already runs, so a reload keeps the existing
              // schedule.
              startTimer();
              logger.logDebugState();
            }

          } catch (Exception e) {
            logger.reportError("#VSTL249 Không thể khởi tạo player, vui lòng thử lại!");
            e.printStackTrace();
          }

        } catch (JSONException e) {
          logger.logDebugState();
          logger.reportError("#124 Không thể lấy dữ liệu, vui lòng thử lại sau.");
          e.printStackTrace();
        }
      } catch (InterruptedException e) {
        logger.logDebug("Cannot get video data because thread is interupted");
        logger.reportError("#128 Không thể lấy dữ liệu, vui lòng thử lại sau.");
      } catch (ExecutionException e) {
        e.printStackTrace();
        logger.reportError("#131 Không thể lấy dữ liệu, vui lòng thử lại sau.");
      }
    } catch (Exception e) {
      logger.logDebugState();
      logger.reportError("#135 Không thể lấy dữ liệu, vui lòng thử lại sau.");
      e.printStackTrace();
    }
  }

  public final void hideSubtitle() {
    if (subtitleView != null) {
      subtitleView.setVisibility(View.INVISIBLE);
    }
  }

  public final void showSubtitle() {
    if (subtitleView != null) {
      subtitleView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only 0, 1 and 2 are accepted, mapping to small, medium and large; other values and a missing
   * view are ignored. The current line is set again so the new size shows at once, not at the next
   * subtitle change.
   */
  public final void setSubtitleSize(int size) {
    if (subtitleView != null) {
      if (size >= 0 && size <= 2) {
        switch (size) {
          case 0 :
            subtitleView.setTextSize(PlayerConstants.FONT_SIZE_SMALL);
            break;
          case 1 :
            subtitleView.setTextSize(PlayerConstants.FONT_SIZE_MEDIUM);
            break;
          case 2 :
            subtitleView.setTextSize(PlayerConstants.FONT_SIZE_LARGE);
            break;
        }

        subtitleView.setHtmlText(lastSubtitle);
      }
    }
  }
  /**
   * Runs on the Timer thread, not the UI thread, so every view change is posted to subtitleView.
   */
  final class SubtitleTickTask extends TimerTask {

    @Override
    public void run() {
      // Cancelling the timer here does not end this run; the rest of the tick still executes.
      if (Thread.currentThread().isInterrupted()) {
        logger.logDebug("Timer run in a thread interrupted");
        stopTimer();
      }
      // While subtitles are not ready, every tick pauses playback, so playback cannot proceed
      // until areSubtitlesReady turns true.
      if (!player.areSubtitlesReady()) {
        logger.logDebugState();
        if (player.isPlaying()) {
          player.pause();
        }
      } else {

        if (player.isPlaying()) {

          int flipType = player.getCurrentMarkValue();
          // Transforms change only when the mark value differs from the last one. Rotation is
          // reset first, so value 0 or any value other than 1–3 leaves the picture unflipped.
          if (lastFlipType != flipType) {
            logger.logDebugState();
            player.resetRotation();
            lastFlipType = flipType;

            switch (flipType) {
              case 1:
                logger.logDebugState();
                player.flipVertical();
                break;
              case 2:
                logger.logDebugState();
                player.flipHorizontal();
                break;
              case 3:
                logger.logDebugState();
                player.flipBoth();
                break;
            }
            player.logRotation();
          }
          // A subtitle is looked up only when Vietnamese data exists and subtitleTrack is zero or
          // more.
          if (!subtitleVi.equals("") && (logger.subtitleTrack >= 0)) {

            // Once the position passes the end of the current segment, the shown line is cleared
            // once and lastSubtitle is emptied so the next lookup counts as new.
            if (player.getCurrentPosition() > player.getSegmentEnd()) {
              if (lastSubtitle != "") {
                subtitleView.post(new Runnable(){

                  @Override
                  public void run() {
                    subtitleView.clearText();
                  }

                });

                lastSubtitle = "";
              }
            }

            // logger.subtitleTrack selects the track, and the check above keeps negative values
            // from reaching this call.
            String subtitle = player.getSubtitleText(logger.subtitleTrack);

            if (subtitle != "") {
              if (lastSubtitle != subtitle) {
                logger.logDebugState();
                lastSubtitle = subtitle;

                // The Runnable reads lastSubtitle when it runs, so it shows the newest text even
                // if later ticks replaced it before the UI thread ran it.
                subtitleView.post(new Runnable(){

                  @Override
                  public void run() {
                    subtitleView.setHtmlText(lastSubtitle);
                  }

                });
              }
            }
          }
        }
      }
    }

  }

  /**
   * Written by the timer thread and read by posted Runnables and setSubtitleSize on the UI thread.
   */
  String lastSubtitle = "";

  public final void startTimer() {
    if (timer == null) {
      timer = new Timer();
      tickTask = new SubtitleTickTask();
      // No initial delay and a 40 ms period give about 25 ticks per second.
      timer.scheduleAtFixedRate(tickTask, 0L, 40L);
    }
  }

  /**
   * A cancelled Timer cannot be scheduled again, so the field is nulled to let startTimer create a
   * fresh one.
   */
  public final void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  /**
   * Needs subtitleView from a successful loadData. The margin is SUBTITLE_STEP_MS plus offset,
   * raised to SUBTITLE_BOTTOM_OFFSET if it falls below that; a negative offset lowers the line
   * only down to that floor.
   */
  public final void setSubtitleOffset(int offset) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
    int currentOffset = PlayerConstants.SUBTITLE_STEP_MS + offset;
    if ((currentOffset) < PlayerConstants.SUBTITLE_BOTTOM_OFFSET) {
      params.bottomMargin = PlayerConstants.SUBTITLE_BOTTOM_OFFSET;
    } else {
      params.bottomMargin = currentOffset;
    }

    subtitleView.setLayoutParams(params);
  }

  /**
   * View removal is posted so it runs on the container's thread after the current UI work.
   */
  public final void release() {
    if (player != null) {
      player.release();
    }

    if (logger != null) {
      this.logger.showControls();
    }

    if (container != null) {
      container.post(new Runnable() {

          @Override
          public void run() {
            MoviePlayerController.this.container.removeAllViews();
          }
        });
    }
  }

  /**
   * False when no player exists yet or the player reports it is not prepared.
   */
  public final boolean isPrepared() {
    boolean result = false;
    if (player != null) {
      if (player.isPrepared()) {
        result = true;
      } else {
        logger.logDebugState();
      }
    } else {
      logger.logDebugState();
    }

    return result;
  }

  public final boolean isPlaying() {
    return (player != null) ? player.isPlaying() : false;
  }

  /**
   * Returns -1 when no player has been created.
   */
  public final int getPosition() {
    return (player != null) ? player.getCurrentPosition() : -1;
  }

  public final void showControls() {
    if ((player != null) && (player.controller != null)) {
      player.controller.show();
    }
  }

  public final void hideControls() {
    if ((player != null) && (player.controller != null)) {
      player.controller.hide();
    }
  }

  public final void clearFlips() {
    if (player != null) {
      player.resetRotation();
    }
  }

  /**
   * Stopping the timer also halts flip and subtitle updates until resumePlayback restarts it.
   */
  public final void pausePlayback() {
    if (player != null) {
      logger.logDebugState();
      player.pause();
      stopTimer();
    }
  }

  public final void resumePlayback() {
    if (player != null) {
      logger.logDebugState();
      player.resumePlayback();
      startTimer();
    }
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // In an interrupted thread nothing is set up, not even the settings button.
    if (Thread.currentThread().isInterrupted()) {
      logger.logDebug("Surface available in a interrupted thread");
    } else {
      logger.logDebugState();

      logger.applyPendingAspectRatio();

      // Subtitle buttons are offered only when the player reports subtitles. The surface is attached
      // only once the player has been created.
      if (player != null && player.hasSubtitles()) {
        logger.addSubtitleButtons(player.hasTrack(PlayerConstants.TRACK_EN), player.hasTrack(PlayerConstants.TRACK_VI));
      }

      logger.addSettingsButton(episodeName);

      // If the player is not created yet, loadData attaches the surface later through
      // textureView.isAvailable.
      if (player != null && player.isCreated()) {
        player.attachSurface(surface);
      }
    }
  }
}
