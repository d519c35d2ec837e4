/*
 * Exercises PlayerActivity and its net.renverex.player parts: the LoadingFragment shown first, the
 * PlayerFragment that takes over once the MediaPlayer reports prepared, and the GradientButton
 * row. It also covers track reloads, the connection timeout with its retries, and
 * Kem_VideoPlayer's subtitle and time mark lookups. The create listener records the newest player,
 * its shadow, a running count and the full list, and field reads private members through
 * reflection. Tests that lower the static PlayerConstants.CONNECTION_TIMEOUT_MS restore it in a
 * finally block.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renverex.player.GradientButton;
import net.renverex.player.Kem_VideoPlayer;
import net.renverex.player.PlayerConstants;
import net.renverex.player.TimeMark;
import net.renverex.player.LoadingFragment;
import net.renverex.player.PlayerFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

@RunWith(StandInRunner.class)
public class FragmentPlayerTest {

	/**
	 * Written by the create listener, which can run off the test thread when a player is built in
	 * the background; hence volatile fields and a copy-on-write list. JUnit makes a new instance
	 * for each test, so made and all start empty every time.
	 */
	private volatile ShadowMediaPlayer player;
	private volatile android.media.MediaPlayer media;
	private volatile int made;
	private final List<ShadowMediaPlayer> all = new java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Before
	public void mediaPlayers() {
		// No player prepares by itself: each test reports it prepared, as the host would.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			media = mediaPlayer;
			player = shadow;
			made++;
			all.add(shadow);
		});
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found and NoSuchFieldException fails the test.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private ActivityController<PlayerActivity> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("mov_id", "1").putExtra("eps_id", "101");
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
	}

	private static GradientButton button(List<GradientButton> buttons, String label) {
		// Returns the first button whose text starts with the label, so a longer label also
		// matches. When nothing matches, it throws AssertionError.
		for (GradientButton button : buttons)
			if (button.getText().toString().startsWith(label))
				return button;
		throw new AssertionError("No button " + label);
	}

	private static List<GradientButton> buttons(ViewGroup root) {
		// Only the direct children of root are searched; buttons nested deeper are not counted.
		List<GradientButton> found = new ArrayList<GradientButton>();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof GradientButton)
				found.add((GradientButton) root.getChildAt(i));
		return found;
	}

	@Test
	public void paidAccountPlaysThroughTheFragments() throws Exception {
		StandInServer.start().givePaidPeriod("an", new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 86400000L));
		Waits.login("an", "matkhau1");
		ActivityController<PlayerActivity> controller = start();
		final PlayerActivity activity = controller.get();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof LoadingFragment);

		// The wait reads the private playerFragment and its controller, so it ends only once both
		// exist and a player has been made.
		Waits.until("the episode data and the player", () -> player != null
				&& field(activity.videoPlayer, "playerFragment") != null
				&& field(field(activity.videoPlayer, "playerFragment"), "controller") != null);
		assertEquals("http://streamhost.example/server2/movie/1/101.mp4", player.getSourceUri().toString());
		final PlayerFragment fragment = (PlayerFragment) field(activity.videoPlayer, "playerFragment");

		// The host reports the player prepared, then the surface, as a device would.
		player.invokePreparedListener();
		Waits.until("the player fragment", () -> activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof PlayerFragment);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// videoView is private. The texture is set on it and the listener is called directly so
		// the player gets attached to a surface.
		TextureView video = (TextureView) field(fragment, "videoView");
		SurfaceTexture surface = new SurfaceTexture(0);
		video.setSurfaceTexture(surface);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);

		ViewGroup root = (ViewGroup) fragment.getView();
		List<GradientButton> buttons = buttons(root);
		assertEquals(3, buttons.size());
		GradientButton track = button(buttons, "Phụ đề"), size = button(buttons, "Cỡ chữ"), settings = button(buttons, "Server 2");

		// Subtitles and flips follow the position.
		activity.runOnUiThread(() -> player.setCurrentPosition(1000));
		Waits.until("the first cue", () -> subtitleText(root).contains("Xin chào"));
		activity.runOnUiThread(() -> player.setCurrentPosition(3000));
		Waits.until("the flip", () -> video.getRotationX() == 180f);

		// Pause and resume follow the activity.
		controller.pause();
		// Pause and resume must reach the player at once: PAUSED and STARTED are read right after
		// each call.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// The track button cycles Việt, Anh, off; each reload leaves one player on the surface.
		assertEquals("Phụ đề Việt", track.getText().toString());
		switchTrack(track, root, "Phụ đề Anh");
		// Each reload makes a new player, and that player must also be reported prepared before
		// the English cue at 1000 ms can show.
		player.invokePreparedListener();
		activity.runOnUiThread(() -> player.setCurrentPosition(1000));
		Waits.until("the English cue", () -> subtitleText(root).contains("Hello"));
		track.performClick();
		assertEquals("Tắt phụ đề", track.getText().toString());
		// A switch made before the connection timeout: past it, the released player is not made again.
		int timeout = PlayerConstants.CONNECTION_TIMEOUT_MS;
		PlayerConstants.CONNECTION_TIMEOUT_MS = 1000;
		try {
			switchTrack(track, root, "Phụ đề Việt");
			switchTrack(track, root, "Phụ đề Anh");
			player.invokePreparedListener();
			int before = made;
			Thread.sleep(1500);
			assertEquals(before, made);
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		} finally {
			PlayerConstants.CONNECTION_TIMEOUT_MS = timeout;
		}

		// The size button cycles through three labels, vừa, to and nhỏ, then wraps back to vừa.
		assertEquals("Cỡ chữ vừa", size.getText().toString());
		size.performClick();
		assertEquals("Cỡ chữ to", size.getText().toString());
		size.performClick();
		assertEquals("Cỡ chữ nhỏ", size.getText().toString());
		size.performClick();
		assertEquals("Cỡ chữ vừa", size.getText().toString());

		settings.performClick();
		assertEquals(ListServerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

	}

	/** Taps the track button for a reload: the old media player is released, the new one is put on the surface. */
	private void switchTrack(GradientButton track, ViewGroup root, String label) throws Exception {
		// old is taken before the click so its END state proves the release; player then names the
		// new shadow from the create listener.
		ShadowMediaPlayer old = player;
		track.performClick();
		assertEquals(label, track.getText().toString());
		assertEquals(ShadowMediaPlayer.State.END, old.getState());
		assertTrue(player != old);
		// attachSurface sets the surface, then keeps the screen on while playing.
		assertEquals(true, field(media, "mScreenOnWhilePlaying"));
		// Exactly one SubtitleView must be among root's children, so a reload does not add a
		// second one.
		int subtitleViews = 0;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof net.renverex.player.SubtitleView)
				subtitleViews++;
		assertEquals(1, subtitleViews);
	}

	private static String subtitleText(ViewGroup root) {
		// Returns the text of the first SubtitleView child, or "" when there is none, which keeps
		// the waits above failing until one exists.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof net.renverex.player.SubtitleView)
				return ((TextView) root.getChildAt(i)).getText().toString();
		return "";
	}

	@Test
	public void refusedEpisodeReportsAndOffersARetry() throws Exception {
		final StandInServer server = StandInServer.start();
		final int before = server.logs().size();
		Waits.login("binh", "matkhau2");
		start();
		Waits.until("the report", () -> server.logs().size() > before);
		JSONObject report = new JSONObject(server.logs().get(server.logs().size() - 1));
		// binh is given no paid period, so the report's error_mes must begin "#124" and name the
		// user. The retry dialog appears later, hence the wait.
		assertTrue(report.getString("error_mes").startsWith("#124"));
		assertEquals("binh", report.getString("name"));
		Waits.until("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals("Không thể khởi tạo player, bạn có muốn thử lại không?", shadowOf(retry).getMessage().toString());
	}

	@Test
	public void unpreparedStreamRetriesThenReportsTheTimeout() throws Exception {
		// A bare FragmentActivity hosts a PlayerFragment built directly, so Kem_VideoPlayer is
		// driven without PlayerActivity; status reports collect in reports.
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		PlayerFragment fragment = new PlayerFragment();
		final List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<String>();
		fragment.setStatusListener(status -> reports.add(status));
		// The last argument is the start position: 0 here, 500 in the cue test.
		Kem_VideoPlayer video = new Kem_VideoPlayer(host, fragment, "http://streamhost.example/server1/movie/1/101.mp4",
				new TextureView(host), 0);
		int timeout = PlayerConstants.CONNECTION_TIMEOUT_MS;
		PlayerConstants.CONNECTION_TIMEOUT_MS = 200;
		try {
			// The main looper is not run, so no prepared event reaches the player, which is
			// prepared in the background once its listeners are set.
			video.createPlayer();
			assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
			// The loop polls every 20 ms for up to 5000 ms, far longer than four 200 ms timeouts.
			long end = System.currentTimeMillis() + 5000;
			while (reports.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);
		} finally {
			PlayerConstants.CONNECTION_TIMEOUT_MS = timeout;
		}
		// A single report, prefixed "#KVP178", must come after all retries: 1 + 3 = 4 players,
		// with indices 0 to 2 in all released.
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).startsWith("#KVP178"));
		// The first attempt and its three retries, each releasing the one before.
		assertEquals(4, made);
		for (int i = 0; i < 3; i++)
			assertEquals(ShadowMediaPlayer.State.END, all.get(i).getState());
	}

	private void seek(int millis) {
		// Seeks the MediaPlayer, whose shadow tracks the position, then idles the main looper so
		// posted callbacks run before the next read.
		media.seekTo(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void subtitleCueAndTimeMarkRules() throws Exception {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// Created with a start position, as a resumed episode is.
		Kem_VideoPlayer video = new Kem_VideoPlayer(host, new PlayerFragment(), "http://streamhost.example/server1/movie/1/101.mp4",
				new TextureView(host), 500);
		// The file loaded under TRACK_EN is what every later read of TRACK_EN returns.
		video.loadSubtitle("http://video.example/subtitles/vi.srt", PlayerConstants.TRACK_EN);
		ArrayList<TimeMark> marks = new ArrayList<TimeMark>();
		// TimeMark's first argument counts seconds, as the checks below show. The mark at 2 is not
		// yet in force at 2000 ms but is at 3000 ms, and 4.5 applies by 5000 ms.
		marks.add(new TimeMark(2, 1));
		marks.add(new TimeMark(4.5, 3));
		video.setTimeMarks(marks);
		video.loadSubtitle("", PlayerConstants.TRACK_VI);
		assertTrue(video.areSubtitlesReady());
		assertTrue(video.hasTrack(PlayerConstants.TRACK_EN));
		assertTrue(!video.hasTrack(PlayerConstants.TRACK_VI));
		video.createPlayer();
		player.invokePreparedListener();
		assertTrue(video.isPrepared());
		// Pausing holds the position where each seek puts it, so every read sees exactly the
		// position that was set.
		media.pause();

		// A cue's text comes back once, from the call that first finds it.
		seek(1000);
		assertEquals("Xin chào, đây là phụ đề tiếng Việt.", video.getSubtitleText(PlayerConstants.TRACK_EN));
		assertEquals("", video.getSubtitleText(PlayerConstants.TRACK_EN));
		// 2500 ms is the end of the cue found at 1000 ms. At 2700 ms the position lies after that
		// end and before the next cue, so nothing is returned.
		assertEquals(2500, video.getSegmentEnd());
		seek(2700);
		assertEquals("", video.getSubtitleText(PlayerConstants.TRACK_EN));
		seek(3200);
		assertEquals("Ngày mai trời sẽ nắng đẹp.", video.getSubtitleText(PlayerConstants.TRACK_EN));
		// Going back before the last cue starts the scan again from the first cue.
		seek(600);
		assertEquals("Xin chào, đây là phụ đề tiếng Việt.", video.getSubtitleText(PlayerConstants.TRACK_EN));

		// The mark in force is the last one that starts strictly before the position.
		seek(2000);
		// At 2000 ms no mark starts strictly before the position, so the value is 0.
		assertEquals(0, video.getCurrentMarkValue());
		seek(3000);
		assertEquals(1, video.getCurrentMarkValue());
		seek(5000);
		assertEquals(3, video.getCurrentMarkValue());
		video.release();
	}
}
