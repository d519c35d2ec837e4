/*
 * Drives the account screens under StandInRunner while StandInServer answers their requests: the
 * profile page and its buttons, the server list with its cache and save step, and the top-up web
 * page. Most tests call Waits.login first so PrefsStore holds a session. Each then builds the
 * activity with Robolectric's setup, which brings it to resumed, and reads views by id or started
 * intents through shadowOf. The one test that stops StandInServer restarts it in a finally block,
 * so the tests after it still have a server.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.td.ui.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(StandInRunner.class)
public class AccountScreensTest {

	/**
	 * Reads a view's current text as a plain String; the cast throws ClassCastException if the id
	 * names a view that is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheAccountAndItsButtonsWork() throws Exception {
		Waits.login("an", "matkhau1");
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("an", text(profile, R.id.tvName));
		assertEquals("Thành viên", text(profile, R.id.tvTitleName));
		assertEquals("25000 khoai", text(profile, R.id.tvCash));
		assertEquals("an@example.org", text(profile, R.id.tvEmail));
		assertEquals("01/03/2026", text(profile, R.id.tvJoinDate));
		assertEquals("14/12/2026", text(profile, R.id.tvLastDate));
		assertEquals(profile.getString(R.string.chuadangkithuebao), text(profile, R.id.tvExpire));
		// The avatar arrives after setup returns, so the check waits until the ImageView holds a
		// BitmapDrawable instead of reading it at once.
		Waits.until("the avatar", () -> ((ImageView) profile.findViewById(R.id.imgAvar)).getDrawable() instanceof BitmapDrawable);

		profile.findViewById(R.id.imgSetting).performClick();
		assertEquals(ListServerActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// Quitting finishes the profile, empties both stored credentials and starts MainActivity
		// with the boolean extra "finish". A fresh MainActivity built from that intent must then
		// go on to LoginActivity.
		profile.findViewById(R.id.btn_quit).performClick();
		assertTrue(profile.isFinishing());
		PrefsStore prefs = new PrefsStore(profile);
		assertEquals("", prefs.getUserName());
		assertEquals("", prefs.getPassword());
		Intent main = shadowOf(profile).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("finish", false));
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidAccountShowsItsExpiry() throws Exception {
		// The paid period runs from now until 86400000 ms later, one day, so the account is inside
		// it when the profile loads.
		StandInServer.start().givePaidPeriod("binh", new java.util.Date(), new java.util.Date(System.currentTimeMillis() + 86400000L));
		Waits.login("binh", "matkhau2");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals(new PrefsStore(profile).getExpire(), text(profile, R.id.tvExpire));
		assertFalse(text(profile, R.id.tvExpire).equals(profile.getString(R.string.chuadangkithuebao)));
	}

	@Test
	public void rightSwipeClosesTheProfile() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		View page = profile.findViewById(R.id.parrent_profile);
		long now = SystemClock.uptimeMillis();
		// The finger goes from x 20 to x 260, a 240 px move to the right with only 4 px of
		// vertical drift over 20 ms. This gesture alone must finish the activity.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, 102, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 260, 104, 0));
		assertTrue(profile.isFinishing());
	}

	/** What PrefsStore keeps under a key that it only writes. */
	private static String stored(android.content.Context context, String key) {
		return context.getSharedPreferences("renverex", android.content.Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Waits for more than one entry in servers so callers get the loaded list; the screen returned
	 * is already resumed.
	 */
	private ListServerActivity servers() throws Exception {
		final ListServerActivity screen = Robolectric.buildActivity(ListServerActivity.class).setup().get();
		Waits.until("the server list", () -> screen.servers.size() > 1);
		return screen;
	}

	@Test
	public void serverListShowsAllAndTheClustersThenComesFromTheCache() throws Exception {
		ListServerActivity screen = servers();
		// The R.string.tatca entry sits at index 0, ahead of the entries from the server. Index 2
		// carries both a subtitle and a summary.
		assertEquals(4, screen.servers.size());
		assertEquals(screen.getString(R.string.tatca), screen.servers.get(0).getTitle());
		assertEquals("Viettel", screen.servers.get(2).getSubtitle());
		assertEquals("Miền Trung", screen.servers.get(2).getSummary());

		// With StandInServer stopped, the second screen can only fill its four entries from what
		// the first load cached. The finally block restarts the server even when the assertion
		// fails.
		StandInServer.stop();
		try {
			ListServerActivity cached = Robolectric.buildActivity(ListServerActivity.class).setup().get();
			assertEquals(4, cached.servers.size());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void pickedServerIsStoredOnceTheServerAccepts() throws Exception {
		Waits.login("an", "matkhau1");
		final ListServerActivity screen = servers();
		ListView list = screen.findViewById(R.id.listServer);
		// A tap only records the position in PrefsStore and shows img_select on that row. The two
		// network and region keys are written later, once the save has been accepted and the
		// screen finishes.
		shadowOf(list).performItemClick(3);
		assertEquals(3, new PrefsStore(screen).getChooseServerSetting());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_select).getVisibility());

		screen.findViewById(R.id.btn_save_selected).performClick();
		Waits.until("the saved choice", screen::isFinishing);
		assertEquals("3", stored(screen, "choose_server_network"));
		assertEquals("3", stored(screen, "choose_server_region_id"));
	}

	@Test
	public void saveWithoutAChoiceOrRefusedStoresNothing() throws Exception {
		// A choice from an earlier visit that the list no longer holds is no choice.
		PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
		// Position 9 is past the last index, 3, of the four entries, so the save must answer with
		// the R.string.chuachonserver toast. The reset to -1 below gives the next screen no stored
		// choice at all.
		prefs.setChooseServerSetting(9);
		ListServerActivity shorter = servers();
		shorter.findViewById(R.id.btn_save_selected).performClick();
		assertEquals(shorter.getString(R.string.chuachonserver), ShadowToast.getTextOfLatestToast());
		prefs.setChooseServerSetting(-1);

		ListServerActivity screen = servers();
		screen.findViewById(R.id.btn_save_selected).performClick();
		assertEquals(screen.getString(R.string.chuachonserver), ShadowToast.getTextOfLatestToast());

		// No session: the stand-in refuses the choice.
		ShadowToast.reset();
		shadowOf((ListView) screen.findViewById(R.id.listServer)).performItemClick(1);
		// This test never logs in, so the save request carries no session. The refusal keeps the
		// screen open and leaves choose_server_network unwritten.
		screen.findViewById(R.id.btn_save_selected).performClick();
		Waits.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.loitaidulieu), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("", stored(screen, "choose_server_network"));
	}

	@Test
	public void topUpLoadsThePaymentPageWithTheSessionCookies() throws Exception {
		Waits.login("an", "matkhau1");
		NapTienActivity topUp = Robolectric.buildActivity(NapTienActivity.class).setup().get();
		// The token the login saved is the value the pub_userid cookie must carry.
		String token = new PrefsStore(topUp).getAccessToken();
		WebView page = topUp.findViewById(R.id.webView);
		assertEquals("https://streamhost.example/movie/payment/", shadowOf(page).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie("https://streamhost.example/movie/payment/").contains("pub_userid=" + token));
		// The session cookies are never sent over plain HTTP.
		String plain = CookieManager.getInstance().getCookie("http://streamhost.example/movie/payment/");
		assertTrue(plain == null || !plain.contains("pub_userid"));
		topUp.findViewById(R.id.btn_back).performClick();
		assertTrue(topUp.isFinishing());
	}
}
