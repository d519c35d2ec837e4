/*
 * Hosts video playback: a black full-screen RelativeLayout holds a TextureView, whose surface
 * callbacks go to a MoviePlayerController, plus overlay buttons for settings, subtitle track and
 * subtitle size. The host must call setArguments (with "mov_id" and "debug_key") and then
 * setupPlayerView with its activity before the view is created, and onCreateView hands back the
 * layout built there. A resume position is taken from saved state or shared preferences and
 * written back on save. Taps on the layout show or hide the controls depending on whether playback
 * runs, and listeners tell the host when playback is ready or an error occurs.
 */
package net.renverex.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalin.renverex.ListServerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PlayerFragment extends Fragment
{
    /**
     * Host callbacks: readiness arrives through notifyPlaybackReady and error text through
     * reportError, and each is skipped while its listener is unset.
     */
    public interface PlaybackListener      { public void onPlaybackReady();}
    public interface StatusListener        { public void onStatus(String s);}

    private Bundle arguments;
    /**
     * buttonSpacing is the running dp offset for the next overlay button; each added button raises
     * it by SUBTITLE_MARGIN before using it.
     */
    private int movieId = 0, buttonSpacing = 0;
    /**
     * Screen density set in onCreateView and used to turn dp offsets into pixels; it stays 1 until
     * then.
     */
    private float density = 1;

    private boolean debugEnabled;
    private PlaybackListener playbackListener;
    private StatusListener statusListener;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout rootLayout;
    public TextureView videoView;

    private MoviePlayerController controller;

    public GradientButton subtitleButton, settingsButton, subtitleSizeButton;
    public TextView settingsLabel;

    /**
     * Position handed to the controller at setup, and the fallback saved when the controller
     * reports none.
     */
    public int lastPosition = 0;
    /**
     * Subtitle choice, starting at 0 and advanced by the subtitle button.
     */
    public int subtitleTrack = 0;
    /**
     * Subtitle size index 0, 1 or 2; it starts at 1 to match the medium label the size button
     * shows first.
     */
    public int subtitleSize = 1;

    private String serverLabel = "Server";
    private boolean hasPrimarySubtitle = false, hasSecondarySubtitle = false;

    /**
     * Ratio kept by setAspectRatio while the layout has no width yet; 0 means none is waiting.
     */
    private Double pendingAspectRatio = 0.0;
    private boolean stopped = false;

    private FragmentActivity hostActivity;

    @Override
    public final void setArguments(Bundle savedInstanceState)
    {
        // The bundle must hold "mov_id"; a null bundle throws here, before the superclass stores
        // it.
        this.arguments = savedInstanceState;
        this.movieId = this.arguments.getInt("mov_id");
        super.setArguments(savedInstanceState);
    }

    /**
     * Debug state hook; does nothing.
     */
    public final void logDebugState()
    {
    }
    /**
     * Only Log When Debug Enabled
     * @param text status.
     */
    public final void logDebug(String text)
    {
        // debugEnabled is set only in onCreateView, so calls made before that log nothing.
        if ( this.debugEnabled ) {
            android.util.Log.e("Zeno", text);
        }
    }
    /**
     * Set server label for display
     * @param s - String
     */
    public final void setServerLabel(String s)
    {
        this.serverLabel = s;
    }
    /**
     * Set Playback ready listener, this will be call when
     * player has built and ready to use.
     * @param listener - interface
     */
    public final void setPlaybackListener(PlaybackListener listener)
    {
        this.playbackListener = listener;
    }
    /**
     * VideoPlayer's listener reacts by showing this fragment and then telling its own ready
     * listener.
     */
    public final void notifyPlaybackReady()
    {
        // Notify listener
        if ( this.playbackListener != null) {
            this.playbackListener.onPlaybackReady();
        }
    }
    /**
     * Add listener to error status.
     * @param listen - Interface
     */
    public final void setStatusListener(StatusListener listen)
    {
        this.statusListener = listen;
    }
    /**
     * Report error status back to caller
     * @param status - String details
     */
    public final void reportError(String status)
    {
        // Notify listener
        if (statusListener != null)
        {
            // In VideoPlayer this listener closes the player before passing the status on.
            statusListener.onStatus(status);
        }
    }
    /**
     * Put player view setup here.
     * When play video fragment has created.
     */
    public final void setupPlayerView( FragmentActivity ac )
    {
        // A non-null hostActivity is what onCreateView takes as proof that setup ran.
        this.hostActivity = ac;

        if ( this.hostActivity == null ) {
            logDebug("#VF 91 : Ac null");
            return;
        }

        try
        {
            // Parent view.
            this.rootLayout = new RelativeLayout(this.hostActivity);
            RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            this.rootLayout.setBackgroundColor(Color.parseColor("#000000"));
            this.rootLayout.setLayoutParams(rootLp);

            // Video view
            this.videoView = new TextureView( this.hostActivity );
            RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            this.videoView.setLayoutParams(videoLp);
            // Index 0 keeps the video under every view added later. The controller made below
            // receives lastPosition as it is at this moment, together with the bundle stored by
            // setArguments.
            this.rootLayout.addView(videoView, 0);

            // Controller.
            this.controller = new MoviePlayerController(this.hostActivity, this, this.rootLayout, this.videoView, this.arguments, this.lastPosition );

            // Setting up...
            this.videoView.setSurfaceTextureListener( this.controller );
            // Taps do nothing until the controller is prepared. After that, a tap while paused
            // shows the controller, settings and subtitle controls, and a tap while playing hides
            // them all. Returning false leaves the event unconsumed.
            this.rootLayout.setOnTouchListener( new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if ( controller.isPrepared() )
                    {
                        logDebugState();

                        if ( controller != null ) {
                            if ( ! controller.isPlaying() ){
                                controller.showControls();
                                showSettingsControls();
                                showSubtitleControls();
                            } else {
                                controller.hideControls();
                                hideSettingsControls();
                                hideSubtitleControls();
                            }
                        }

                    } else {
                        logDebugState();
                    }
                    return false;
                }
            });
            logDebug("Video fragment : Setted up!");

        } catch (InflateException inflateException) {
            inflateException.printStackTrace();
            // Each kind of setup failure reports the same status text through reportError.
            reportError("#PF208 Không thể khởi tạo player, vui lòng thử lại!");
        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
            reportError("#PF208 Không thể khởi tạo player, vui lòng thử lại!");
        } catch (Exception exception) {
            exception.printStackTrace();
            reportError("#PF208 Không thể khởi tạo player, vui lòng thử lại!");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // setupPlayerView must have run first; without it an empty status is reported, playback is
        // stopped and no view is returned.
        if ( this.hostActivity == null) {
            reportError("");
            this.stopPlayback();
            return null;
        }

        // Initial user init params.
        this.arguments = getArguments();
        this.movieId = arguments.getInt("mov_id");
        this.density = getResources().getDisplayMetrics().density;
        // Subtracted here because each added button first adds SUBTITLE_MARGIN. The spacing is in
        // dp: the first button gets 12, scaled by density once, when the button is made.
        this.buttonSpacing = 12 - PlayerConstants.SUBTITLE_MARGIN;
        // "debug_key" must be present: getString returns null for a missing key, and equals would
        // then throw.
        this.debugEnabled = arguments.getString("debug_key").equals("Z3n0_D3buG");

        // Resume data lives in one private preferences file shared by all movies, and
        // onSaveInstanceState writes it.
        this.prefs = this.hostActivity.getSharedPreferences("Last movie data", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        // Fragment decide to read resume data.
        this.lastPosition = 0;
        // Saved instance state wins; preferences are consulted only when it gives no position or
        // 0.
        if ( null != savedInstanceState && savedInstanceState.containsKey("lastvideopos") )
        {
            this.lastPosition = savedInstanceState.getInt("lastvideopos");
        }

        // Used only when the last movie matches this one and its "last_time_<id>" was stored.
        if ( this.lastPosition == 0  && this.prefs.contains("last_movie") )
        {
            int lastMovieId = prefs.getInt("last_movie", 0);
            // Example: last_movie 42, mov_id 42 and last_time_42 = 90000 give lastPosition 90000,
            // while a different movie id keeps 0.
            if ( lastMovieId == this.arguments.getInt("mov_id") )
                if ( this.prefs.contains( "last_time_" + Integer.toString(lastMovieId)) )
                {
                    this.lastPosition = this.prefs.getInt( "last_time_" + Integer.toString(lastMovieId), 0 );
                }
        }

        if ( this.rootLayout == null)
        {
            // Player view setup here.
            // When created.
            setupPlayerView( getActivity() );
        }
        // The same layout built by setupPlayerView is returned on every call after setup.
        return this.rootLayout;
    }
    public final void hideSubtitleControls()
    {
        // The buttons exist only after addSubtitleButtons or addSettingsButton has run, hence the
        // null checks.
        if ( this.subtitleButton != null) this.subtitleButton.setVisibility(View.GONE);
        if ( this.subtitleSizeButton != null ) this.subtitleSizeButton.setVisibility(View.GONE);
    }

    public final void showSubtitleControls()
    {
        if ( this.subtitleButton != null) this.subtitleButton.setVisibility(View.VISIBLE);
        if ( this.subtitleSizeButton != null ) this.subtitleSizeButton.setVisibility(View.VISIBLE);
    }
    public final void hideSettingsControls()
    {
        if ( this.settingsButton != null ) this.settingsButton.setVisibility(View.GONE);
        if ( this.settingsLabel != null ) this.settingsLabel.setVisibility(View.GONE);
    }

    public final void showSettingsControls()
    {
        if ( this.settingsButton != null ) this.settingsButton.setVisibility(View.VISIBLE);
        if ( this.settingsLabel != null ) this.settingsLabel.setVisibility(View.VISIBLE);
    }
    public final void addSettingsButton(String s)
    {
        int offset = PlayerConstants.SUBTITLE_MARGIN;

        // Offsets stack in call order from the value onCreateView set. With settings first it gets
        // 12, then the subtitle and size buttons get 12 + M and 12 + 2M, where M is
        // SUBTITLE_MARGIN; at density 2.0 the 12 becomes 24 px.
        int margin = (buttonSpacing += offset);
        this.settingsButton = new GradientButton(this.hostActivity, (int) (margin * this.density));
        // The button shows serverLabel, so setServerLabel must be called first; the text s goes to
        // the label below.
        this.settingsButton.setText( this.serverLabel );
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                controller.showControls();

                try {
                    controller.release();

                    Method method = hostActivity.getClass().getMethod("addSetting");
                    method.invoke(hostActivity);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    hostActivity.finish();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        } );
        // rootLayout must exist here, so this needs a setupPlayerView that got past building the
        // layout.
        this.rootLayout.addView( this.settingsButton );
        this.rootLayout.bringChildToFront( this.settingsButton );

        // Text view label.
        this.settingsLabel = new TextView(this.hostActivity);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        textParams.addRule(RelativeLayout.ALIGN_TOP);
        textParams.alignWithParent = true;

        this.settingsLabel.setTextColor(Color.parseColor("#ffff80"));
        this.settingsLabel.setTextSize(17);
        this.settingsLabel.setScaleY(1.2f);
        this.settingsLabel.setBackgroundColor(Color.parseColor("#99000000"));
        this.settingsLabel.setText(PlayerConstants.LOADING_TEXT);
        this.settingsLabel.setLayoutParams(textParams);
        this.settingsLabel.setText(s);
        this.settingsLabel.setPadding(20, 10, 10, 10);
        // The label starts hidden and appears with the other controls when a tap finds playback
        // paused.
        this.settingsLabel.setVisibility(View.GONE);

        this.rootLayout.addView( this.settingsLabel );

        // Calls here run in order, so the settings button ends up above the subtitle button.
        if ( null != this.subtitleButton ) this.rootLayout.bringChildToFront( this.subtitleButton );
        if ( null != this.settingsButton ) this.rootLayout.bringChildToFront( this.settingsButton );
        if ( null != this.settingsButton) {
            // A view keeps one click listener, so this one replaces the one set above: a click
            // starts ListServerActivity, and a failure to start it is only printed.
            this.settingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(getActivity(), ListServerActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Display the subtitle track and subtitle size buttons
     * @param hasPrimary - boolean
     * @param hasSecondary - boolean
     */
    @SuppressLint("NewApi")
    public final void addSubtitleButtons(boolean hasPrimary, boolean hasSecondary)
    {
        // Without any subtitle no buttons are added, and buttonSpacing is left unchanged.
        if ( !hasPrimary && !hasSecondary )
            return;

        // Kept in fields because the click listener reads them on every tap.
        this.hasPrimarySubtitle = hasPrimary;
        this.hasSecondarySubtitle = hasSecondary;

        int margin = (this.buttonSpacing += PlayerConstants.SUBTITLE_MARGIN);
        // Same value as the density field, read again from resources.
        float density = getResources().getDisplayMetrics().density;
        // The pixel offset is the dp margin times density, truncated to an int.
        this.subtitleButton = new GradientButton( this.hostActivity, (int) (margin * density) );
        if ( this.hasSecondarySubtitle ) this.subtitleButton.setText( PlayerConstants.LABEL_SUBTITLE_EN );
        // Set after the secondary label, so the primary label wins when both tracks exist.
        if ( this.hasPrimarySubtitle ) this.subtitleButton.setText( PlayerConstants.LABEL_SUBTITLE_VI );
        this.subtitleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                controller.showControls();
                // Matches the literal values -1, 0 and 1, and subtitleTrack starts at 0. From 0
                // with both tracks it moves to TRACK_VI and reloads data, and with one track to
                // TRACK_NONE; from 1 it moves to TRACK_NONE. Any other value leaves the track
                // unchanged.
                switch ( subtitleTrack ) {

                    // With one track only the matching branch runs, so the stream reloads once.
                    case -1:
                        if ( hasPrimarySubtitle && hasSecondarySubtitle) {

                            subtitleTrack = PlayerConstants.TRACK_EN;
                            subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_VI);
                            reloadStream();
                        } else {
                            if ( hasPrimarySubtitle ) {
                                subtitleTrack = PlayerConstants.TRACK_EN;
                                subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_VI);
                                reloadStream();
                            }
                            if ( hasSecondarySubtitle ) {
                                subtitleTrack = PlayerConstants.TRACK_VI;
                                subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_EN);
                                reloadStream();
                            }
                        }
                        break;
                    case 0:
                        if ( hasPrimarySubtitle && hasSecondarySubtitle) {
                            subtitleTrack = PlayerConstants.TRACK_VI;
                            subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_EN);
                            controller.loadData();
                        } else {
                            subtitleTrack = PlayerConstants.TRACK_NONE;
                            subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_OFF);
                        }
                        break;
                    case 1:
                        subtitleTrack = PlayerConstants.TRACK_NONE;
                        subtitleButton.setText(PlayerConstants.LABEL_SUBTITLE_OFF);
                }
                // Only TRACK_NONE hides subtitles; every other track shows them.
                if (subtitleTrack == PlayerConstants.TRACK_NONE)controller.hideSubtitle();
                else controller.showSubtitle();
            }
        });
        this.rootLayout.addView(subtitleButton);
        this.rootLayout.bringChildToFront(this.subtitleButton);

        // The size button sits one more margin past the subtitle button; it is not brought to
        // front.
        this.buttonSpacing += PlayerConstants.SUBTITLE_MARGIN;
        margin = this.buttonSpacing;

        this.subtitleSizeButton = new GradientButton( this.hostActivity, (int) (margin * density) );
        this.subtitleSizeButton.setText(PlayerConstants.FONT_SIZE_MEDIUM_LABEL);
        this.subtitleSizeButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view)
            {
                controller.showControls();
                // Cycles 1 → 2 → 0 → 1 (medium, large, small, medium) and sends each new index to
                // the controller; values outside 0 to 2 change nothing.
                switch ( subtitleSize ) {
                    case 2:
                        subtitleSize = 0;
                        subtitleSizeButton.setText(PlayerConstants.FONT_SIZE_SMALL_LABEL);
                        controller.setSubtitleSize( 0 );
                        break;
                    case 1:
                        subtitleSize = 2;
                        subtitleSizeButton.setText(PlayerConstants.FONT_SIZE_LARGE_LABEL);
                        controller.setSubtitleSize( 2 );
                        break;
                    case 0:
                        subtitleSize = 1;
                        subtitleSizeButton.setText(PlayerConstants.FONT_SIZE_MEDIUM_LABEL);
                        controller.setSubtitleSize( 1 );
                        break;
                }
            }
        } );
        this.rootLayout.addView( this.subtitleSizeButton );
    }
    /**
     * Set Video player aspect ratio.
     * ( Auto resize video. )
     * @param videoRatio - Double
     */
    public final void setAspectRatio(double videoRatio)
    {
        // The params start as fill-parent, so while the size is unknown the video fills the layout
        // until applyPendingAspectRatio runs.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        int currentWidth  = this.rootLayout.getWidth(),
            currentHeight = this.rootLayout.getHeight();

        // Fits by width first, then by height: in a 1920x1080 layout a ratio of 2.0 gives
        // 1920x960, while 1.5 gives a height of 1280, which is too tall, so the size becomes
        // 1620x1080.
        int calculatedHeight = (int) ((double) currentWidth / videoRatio),
            calculatedWidth  = currentWidth; // same.

        if (calculatedHeight > this.rootLayout.getHeight()) {
            calculatedHeight = this.rootLayout.getHeight();
            calculatedWidth  = (int) ((double) calculatedHeight * videoRatio);
        }

        // A width of 0 means the layout has not been measured, so the ratio is stored and the view
        // is left filling the layout.
        if ( calculatedWidth > 0) {
            layoutParams.width = calculatedWidth;
            layoutParams.height= calculatedHeight;

            // Letterboxing moves subtitles by half the spare height: 1080 − 960 gives 60.
            if (calculatedHeight < currentHeight) {
                this.controller.setSubtitleOffset(((currentHeight - calculatedHeight)) / 2);
            }
        } else {
            this.pendingAspectRatio = videoRatio;
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.videoView.setLayoutParams(layoutParams);
    }
    /**
     * Apply the aspect ratio kept while the layout had no size yet.
     */
    public final void applyPendingAspectRatio()
    {
        // The stored ratio is not cleared, so each call applies it again.
        if (this.pendingAspectRatio > 0) this.setAspectRatio(this.pendingAspectRatio);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The controller exists only after setupPlayerView, so lifecycle calls made before it are
        // ignored; onPause below pauses in the same way.
        if ( this.controller != null ) {
            this.controller.resumePlayback();
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        this.stopped = true;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    public final void hideControls()
    {
        // hideControls starts the controller's timer and showControls stops it; neither changes
        // visibility directly.
        if (this.controller != null ) this.controller.startTimer();
    }

    public final void showControls()
    {
        if (this.controller != null) this.controller.stopTimer();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if ( this.controller != null ) this.controller.pausePlayback();
    }

    public final void stopPlayback()
    {
        // VideoPlayer.close calls this when the player fragment was shown.
        if ( this.controller != null )
            this.controller.release();
    }
    public final void pausePlayback()
    {
        if ( this.controller != null )
            this.controller.pausePlayback();
    }
    public final void resumePlayback()
    {
        if ( this.controller != null )
            this.controller.resumePlayback();
    }
    public final void reloadStream()
    {
        // The subtitle button uses this to reload with the newly chosen track.
        if ( this.controller != null )
            this.controller.loadData();
    }

    @Override
    public final void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // The controller's position is preferred, and lastPosition is the fallback when there is
        // no controller or it reports 0 or less. Example: a controller at 0 with lastPosition
        // 90000 saves 90000.
        int current = ( this.controller != null ) ? this.controller.getPosition() : ( this.lastPosition > 0 ? this.lastPosition : 0 );
        if ( current <= 0) current = this.lastPosition > 0 ? this.lastPosition : 0;

        outState.putInt("lastvideopos", current);

        // Preferences are written only for a positive movie id; commit writes them synchronously
        // before returning.
        if ( this.movieId > 0 ) {
            this.prefsEditor.putInt("last_time_" + Integer.toString( movieId ), current );
            this.prefsEditor.putInt("last_movie", movieId);
        }
        this.prefsEditor.commit();
    }
}
