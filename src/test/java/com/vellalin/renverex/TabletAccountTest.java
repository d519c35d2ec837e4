/*
 * Robolectric tests, at a 1024x768 dp tablet size, of the search, filter-option, profile and
 * server-list screens, with the server that StandInServer runs answering the app's requests. Each
 * test builds a screen, drives it with clicks, typed text and broadcasts, and reads what it
 * started from the shadow's queue of started intents. A screen shown inside a tab is built by the
 * test itself from the intent its tab spec holds, so the test can read its fields. Loads finish
 * asynchronously, so results are read only after Waits.until has seen them arrive. Login state
 * lives in PrefsStore and carries from Waits.login to the screens built after it.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.td.ui.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(StandInRunner.class)
@Config(qualifiers = "w1024dp-h768dp-mdpi")
public class TabletAccountTest {

	/**
	 * Throws ClassCastException if the view under id is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Types the keyword and fires the keyboard's search action on the field, as the search key
	 * would.
	 */
	private static void search(TabletSearchActivity screen, String keyword) {
		EditText input = screen.findViewById(R.id.txtDealSearch);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Moves the paused main looper's clock 150 ms ahead, so work the screen posted with a
		// delay of up to 150 ms runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	@Test
	public void searchListsMatchesAndReloadsOnANewKeyword() throws Exception {
		TabletSearchActivity screen = Robolectric.buildActivity(TabletSearchActivity.class).setup().get();
		// An empty keyword is expected to give only the chuanhaptukhoa toast.
		search(screen, "");
		assertEquals(screen.getString(R.string.chuanhaptukhoa), ShadowToast.getTextOfLatestToast());

		search(screen, "Lặng");
		// The search screen passes the keyword on to its current tab through the "keyword" extra
		// of that tab's content intent.
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals("Lặng", content.getStringExtra("keyword"));
		final TabletListFilmOfTabActivity results = Robolectric.buildActivity(TabletListFilmOfTabActivity.class, content).setup().get();
		Waits.until("the matches", () -> !results.loading && results.films.size() == 2);

		// The results screen already exists and gets no new intent, so it must reload by itself:
		// the two earlier matches give way to one.
		search(screen, "Sương");
		Waits.until("the new matches", () -> !results.loading && results.films.size() == 1);
		assertEquals("Sương Hoang", results.films.get(0).name);

		// Of two keywords sent one after the other, only the last one's films are listed.
		results.sendBroadcast(new Intent("UPDATE_TABLET_SEARCH").putExtra("keyword", "Mưa"));
		results.sendBroadcast(new Intent("UPDATE_TABLET_SEARCH").putExtra("keyword", "Lặng"));
		// The check is "at least 2" because the reply for "Mưa" may not have landed yet.
		Waits.until("the last matches", () -> !results.loading && results.films.size() >= 2);
		// Waits half a second for the earlier reply, so the exact count below would catch films
		// from "Mưa" added after the "Lặng" list.
		Waits.settle();
		assertEquals(2, results.films.size());

		// Emptying the field with the keyboard up keeps it up.
		InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(screen.findViewById(R.id.txtDealSearch), 0);
		((EditText) screen.findViewById(R.id.txtDealSearch)).setText("");
		// The shadow InputMethodManager records show and hide calls, so this fails if emptying the
		// field makes the screen hide the keyboard.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void filterOptionsTickClearAndApply() throws Exception {
		// Logs in first, so PrefsStore holds an account before the option screens load.
		Waits.login("an", "matkhau1");
		final TabletFilterOptionsActivity options = Robolectric.buildActivity(TabletFilterOptionsActivity.class).setup().get();
		Waits.until("the option groups", () -> options.dataLoaded);
		ListView list = options.findViewById(R.id.list);
		// The first level of the list holds the three option groups.
		assertEquals(3, list.getAdapter().getCount());

		// Applying with nothing ticked gives the chuachonloc toast and starts no screen.
		options.findViewById(R.id.llFilter).performClick();
		assertEquals(options.getString(R.string.chuachonloc), ShadowToast.getTextOfLatestToast());

		// Opening the type group reuses the same list: its title changes and it now holds that
		// group's five options.
		options.findViewById(R.id.rl_type).performClick();
		assertEquals(options.getString(R.string.TheloaiL), text(options, R.id.filte_title));
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		final PrefsStore prefs = new PrefsStore(options);
		// The tick is saved asynchronously, so the stored request is polled until it reads
		// "feature=g3".
		Waits.until("the saved tick", () -> prefs.getFilmFilterRequest().equals("feature=g3"));
		assertEquals("Hài", text(options, R.id.tv_type));

		// Here btn_save_selected clears the choice: the request becomes empty and the label shows
		// tatca again.
		options.findViewById(R.id.btn_save_selected).performClick();
		assertEquals("", prefs.getFilmFilterRequest());
		assertEquals(options.getString(R.string.tatca), text(options, R.id.tv_type));

		shadowOf(list).performItemClick(2);
		Waits.until("the saved tick", () -> prefs.getFilmFilterRequest().equals("feature=g3"));
		options.findViewById(R.id.llFilter).performClick();
		Intent filter = shadowOf(options).getNextStartedActivity();
		assertEquals(TabletFilterActivity.class.getName(), filter.getComponent().getClassName());
		TabletFilterActivity screen = Robolectric.buildActivity(TabletFilterActivity.class, filter).setup().get();
		// The filter screen's current tab is built by hand, like the search results tab.
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		final TabletListFilmFilterOfTabActivity tab = Robolectric.buildActivity(TabletListFilmFilterOfTabActivity.class, content).setup().get();
		Waits.until("the filtered films", () -> !tab.loading);
		assertEquals(4, tab.films.size());

		// The option groups now come from the cache.
		StandInServer.stop();
		try {
			TabletFilterOptionsActivity cached = Robolectric.buildActivity(TabletFilterOptionsActivity.class).setup().get();
			assertTrue(cached.dataLoaded);
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void profileShowsTheAccountAndQuitLeadsToLogin() throws Exception {
		Waits.login("an", "matkhau1");
		TabletProfileActivity profile = Robolectric.buildActivity(TabletProfileActivity.class).setup().get();
		assertEquals("an", text(profile, R.id.tvName));
		// The profile shows the account's cash from the login answer with the unit "khoai" after
		// it.
		assertEquals("25000 khoai", text(profile, R.id.tvCash));
		assertEquals(profile.getString(R.string.chuadangkithuebao), text(profile, R.id.tvExpire));
		profile.findViewById(R.id.imgSetting).performClick();
		assertEquals(TabletListServerActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// Quitting empties the stored name and password and starts MainActivity. Built with
		// create() only, MainActivity finds no stored name and starts LoginActivity.
		profile.findViewById(R.id.btn_quit).performClick();
		assertEquals("", new PrefsStore(profile).getUserName());
		assertEquals("", new PrefsStore(profile).getPassword());
		Intent main = shadowOf(profile).getNextStartedActivity();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serversPickSaveAndRefusal() throws Exception {
		final TabletListServerActivity screen = Robolectric.buildActivity(TabletListServerActivity.class).setup().get();
		// Four entries, the first being the "all" entry titled with R.string.tatca.
		Waits.until("the server list", () -> screen.servers.size() == 4);
		assertEquals(screen.getString(R.string.tatca), screen.servers.get(0).getTitle());

		screen.findViewById(R.id.btn_save_selected).performClick();
		assertEquals(screen.getString(R.string.chuachonserver), ShadowToast.getTextOfLatestToast());
		// A choice from an earlier visit that the list no longer holds is no choice.
		ShadowToast.reset();
		// Index 9 lies outside the four entries (0 to 3), so the stored choice must count as none.
		new PrefsStore(screen).setChooseServerSetting(9);
		screen.findViewById(R.id.btn_save_selected).performClick();
		assertEquals(screen.getString(R.string.chuachonserver), ShadowToast.getTextOfLatestToast());

		// Without a session the stand-in refuses.
		ShadowToast.reset();
		shadowOf((ListView) screen.findViewById(R.id.listServer)).performItemClick(1);
		screen.findViewById(R.id.btn_save_selected).performClick();
		Waits.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.loitaidulieu), ShadowToast.getTextOfLatestToast());
		// A refused save keeps the screen open so the user can retry.
		assertFalse(screen.isFinishing());

		Waits.login("an", "matkhau1");
		screen.findViewById(R.id.btn_save_selected).performClick();
		// With a session, the save succeeds and the screen finishes. The choice of entry 1 is
		// stored as "1" under choose_server_network in the "renverex" preferences file.
		Waits.until("the saved choice", screen::isFinishing);
		assertEquals("1", screen.getSharedPreferences("renverex", android.content.Context.MODE_PRIVATE)
				.getString("choose_server_network", ""));
	}
}
