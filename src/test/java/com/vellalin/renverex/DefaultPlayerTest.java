/*
 * Plays an episode in DefaultPlayerActivity against Robolectric's ShadowMediaPlayer and
 * StandInServer. The tests check the stream address, both subtitle tracks, the flips tied to
 * positions, the buttons, pause and error recovery, and the report sent when an episode is
 * refused. play logs in, builds the activity from an intent, keeps its controller for later
 * lifecycle calls and hands it a surface. playFor then advances the main looper clock so that
 * posted timers fire. Static subtitle state is reset before each test because it outlives any
 * single activity.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.td.beans.RecordKey;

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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

@RunWith(StandInRunner.class)
public class DefaultPlayerTest {

	/**
	 * Reassigned by the create listener on every new MediaPlayer, so after an error it names the
	 * replacement player, not the first one.
	 */
	private ShadowMediaPlayer player;
	private ActivityController<DefaultPlayerActivity> controller;

	@Before
	public void mediaPlayers() {
		// MediaInfo(60000, 0) gives a 60 s duration and a zero preparation delay, so prepare
		// completes without any test triggering it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		// These statics are filled from the loaded subtitles; resetting them keeps one test's
		// tracks from leaking into the next.
		DefaultPlayerActivity.subtitleMode = 1;
		DefaultPlayerActivity.hasVietSub = false;
		DefaultPlayerActivity.hasEngSub = false;
	}

	private DefaultPlayerActivity play(String user, String password) throws Exception {
		return play(user, password, "1", "101");
	}

	private DefaultPlayerActivity play(String user, String password, String film, String episode) throws Exception {
		Waits.login(user, password);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultPlayerActivity.class)
				.putExtra("mov_id", film).putExtra("eps_id", episode).putExtra("mov_name", "Biển Lặng")
				.putExtra("title", "Full").putExtra("total", 1);
		// The controller is kept so a test can later drive pause and resume on this same activity
		// instance.
		controller = Robolectric.buildActivity(DefaultPlayerActivity.class, intent).setup();
		DefaultPlayerActivity activity = controller.get();
		// The host never reports a surface; the test does, as the TextureView would.
		activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		return activity;
	}

	private static void playFor(int millis) {
		// Moves the paused main looper clock forward by millis and runs every task due within that
		// span; this is how the subtitle and flip updates get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void paidAccountPlaysWithSubtitlesFlipsAndButtons() throws Exception {
		// The period starts one day back (86400000 ms) and ends thirty days ahead, so the account
		// is paid at the moment of playback.
		StandInServer.start().givePaidPeriod("an", new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 30 * 86400000L));
		final DefaultPlayerActivity activity = play("an", "matkhau1");
		Waits.until("the stream", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals("http://streamhost.example/server2/movie/1/101.mp4", player.getSourceUri().toString());
		// Three cues per list plus both flags set show that both subtitle files were fetched and
		// parsed.
		Waits.until("both subtitles", () -> activity.vietSubtitles.size() == 3 && activity.engSubtitles.size() == 3
				&& DefaultPlayerActivity.hasVietSub && DefaultPlayerActivity.hasEngSub);

		TextView subtitle = activity.findViewById(R.id.tv_sub);
		activity.seekTo(1000);
		playFor(100);
		assertEquals("Xin chào, đây là phụ đề tiếng Việt.", subtitle.getText().toString().trim());

		TextView subButton = activity.findViewById(R.id.btn_Sub);
		// Each tap moves to the next mode, Việt to Anh to off and back to Việt. The label names
		// the mode now in force, and the shown text follows after the next update.
		subButton.performClick();
		assertEquals("Tiếng Anh", subButton.getText().toString());
		playFor(400);
		assertTrue(subtitle.getText().toString().startsWith("Hello, these are English subtitles."));
		subButton.performClick();
		assertEquals("Tắt phụ đề", subButton.getText().toString());
		playFor(400);
		assertEquals("", subtitle.getText().toString().trim());
		subButton.performClick();
		assertEquals("Tiếng Việt", subButton.getText().toString());

		SeekBar size = activity.findViewById(R.id.vertical_Seekbar);
		// The size button reveals the vertical seek bar; progress 20 must give a subtitle text
		// size of 36.
		activity.findViewById(R.id.btn_size_sub).performClick();
		assertEquals(View.VISIBLE, size.getVisibility());
		size.setProgress(20);
		assertEquals(36f, subtitle.getTextSize(), 0.01f);

		View video = activity.findViewById(R.id.surface);
		// Flips are applied to the surface view as rotations, so each seek is followed by reads of
		// rotationX and rotationY.
		activity.seekTo(3000);
		playFor(100);
		assertEquals(180f, video.getRotationX(), 0f);
		assertEquals(0f, video.getRotationY(), 0f);
		activity.seekTo(5000);
		playFor(100);
		assertEquals(180f, video.getRotationX(), 0f);
		assertEquals(180f, video.getRotationY(), 0f);
		activity.seekTo(8000);
		playFor(100);
		assertEquals(0f, video.getRotationX(), 0f);

		// Back from a pause, the buttons follow the controller again, and the saved position is
		// gone back to once.
		controller.pause().resume();
		View buttons = activity.findViewById(R.id.videoPref);
		// The videoPref buttons must follow the media controller: gone 300 ms after it hides,
		// visible again after it shows.
		activity.mediaController.hide();
		playFor(300);
		assertEquals(View.GONE, buttons.getVisibility());
		activity.mediaController.show();
		playFor(300);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		activity.start();
		activity.seekTo(20000);
		playFor(100);
		activity.pause();
		activity.start();
		playFor(100);
		assertTrue(activity.getCurrentPosition() >= 20000);

		// A first playback error: the failed player is let go and a new one plays.
		ShadowMediaPlayer failed = player;
		// An unknown error on the current player must bring it to END, which means released. A
		// different shadow, recorded by the create listener, must then reach STARTED.
		failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(ShadowMediaPlayer.State.END, failed.getState());
		Waits.until("the new player", () -> player != failed && player.getState() == ShadowMediaPlayer.State.STARTED);

		// The surface made for the texture goes with it.
		Field held = DefaultPlayerActivity.class.getDeclaredField("surface");
		held.setAccessible(true);
		Surface shown = (Surface) held.get(activity);
		activity.onSurfaceTextureDestroyed(new SurfaceTexture(0));
		assertFalse(shown.isValid());

		activity.findViewById(R.id.btn_server).performClick();
		assertEquals(ListServerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void englishOnlyEpisodeShowsTheEnglishSubtitles() throws Exception {
		StandInServer.start().givePaidPeriod("an", new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 30 * 86400000L));
		final DefaultPlayerActivity activity = play("an", "matkhau1", "22", "2201");
		Waits.until("the English subtitles", () -> activity.engSubtitles.size() == 3 && DefaultPlayerActivity.hasEngSub);
		assertFalse(DefaultPlayerActivity.hasVietSub);
		activity.seekTo(1000);
		playFor(100);
		assertTrue(((TextView) activity.findViewById(R.id.tv_sub)).getText().toString().startsWith("Hello"));
		assertEquals("Tiếng Anh", ((TextView) activity.findViewById(R.id.btn_Sub)).getText().toString());
	}

	@Test
	public void refusedEpisodeIsReportedAndOffersARetry() throws Exception {
		final StandInServer server = StandInServer.start();
		final int before = server.logs().size();
		// No paid period is given here. The newest entry in StandInServer's logs must be a JSON
		// report naming the user, film and episode, with an error_mes that begins "#2".
		play("binh", "matkhau2");
		Waits.until("the report", () -> server.logs().size() > before);
		JSONObject report = new JSONObject(server.logs().get(server.logs().size() - 1));
		assertEquals("binh", report.getString("name"));
		assertEquals("1", report.getString("mov_id"));
		assertEquals("101", report.getString("eps_id"));
		assertTrue(report.getString("error_mes").startsWith("#2"));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(retry);
		assertTrue(retry.isShowing());
		assertEquals("Không thể khởi tạo player, bạn có muốn thử lại không?",
				shadowOf(retry).getMessage().toString());
	}

	/** Encodes as the stand-in's subtitle host does: the last UTF-8 byte of each character raised. */
	private static String shifted(String srt) {
		// Works on the UTF-8 bytes: a lead byte below 0x80 opens a one-byte group, below 0xe0 a
		// two-byte group, and anything higher a three-byte group. Only the last byte of each group
		// is raised by one, and CR and LF stay as they are. Every byte becomes one char, so "A"
		// becomes "B" and "à" (0xC3 0xA0) becomes the chars 0xC3 0xA1.
		byte[] bytes = srt.getBytes(StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < bytes.length; ) {
			int b = bytes[i] & 0xff, length = b < 0x80 ? 1 : b < 0xe0 ? 2 : 3;
			for (int k = 0; k < length; k++) {
				int value = bytes[i + k] & 0xff;
				out.append((char) (k == length - 1 && value != '\r' && value != '\n' ? value + 1 : value));
			}
			i += length;
		}
		return out.toString();
	}

	@Test
	public void subtitleDecodingAndCueTiming() throws Exception {
		ArrayList<RecordKey> cues = DefaultPlayerActivity.parseSubtitles(shifted(
				"1\r\n00:00:01,000 --> 00:00:02,500\r\nChào bạn\r\nhẹn gặp\r\n\r\n"
						+ "2\r\n01:02:03.500 --> 01:02:04,000\r\nỞ đây\r\n\r\n"
						+ "3\r\n00:00:09,000-->00:00:10,000\r\nsai\r\n"));
		assertEquals(3, cues.size());
		assertEquals(1000, cues.get(0).getStart());
		assertEquals(2500, cues.get(0).getEnd());
		// Lines keep their CR; the view's HTML rendering turns it into a space.
		assertEquals("Chào bạn\r<br>hẹn gặp\r", cues.get(0).getText());
		// 01:02:03.500 is 3600000 + 120000 + 3000 + 500 = 3723500 ms, so a dot before the
		// milliseconds parses the same as a comma.
		assertEquals(3723500, cues.get(1).getStart());
		assertEquals("Ở đây\r", cues.get(1).getText());
		// A time line without the spaces around "-->" gives no range the player can reach.
		assertEquals(-1, cues.get(2).getStart());
		assertEquals("sai\r", cues.get(2).getText());
	}
}
