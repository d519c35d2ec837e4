/*
 * Robolectric tests for the home screen reached after logging in with the seeded account: the
 * greeting and avatar, the buttons that start other screens, the type buttons that open a tabbed
 * list, back-press handling, the finish extra and the large-screen hand-off. Most tests build
 * MainActivity from the intent the login screen started, so home receives what login passed along.
 * Each click is checked by draining the next started intent from the shadow. The shadow keeps a
 * queue, so each assertion reads only the intent that the click just before it produced.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TabHost;
import android.widget.TextView;

import com.td.beans.TypeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(StandInRunner.class)
public class HomeTest {

	/**
	 * Logs in through Waits.login, takes the intent that the returned activity started next, and
	 * builds MainActivity from it with setup(), which runs create, start and resume.
	 */
	private MainActivity home() throws Exception {
		Intent next = shadowOf(Waits.login("an", "matkhau1")).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void homeShowsTheUserAndItsAvatar() throws Exception {
		final MainActivity home = home();
		assertEquals("an", ((TextView) home.findViewById(R.id.tv_monsign_home)).getText().toString());
		// The drawable is only read once it has become a BitmapDrawable, because the cast on the
		// next line would fail while the view still holds some other drawable.
		Waits.until("the avatar", () -> ((android.widget.ImageView) home.findViewById(R.id.img_monsign_home))
				.getDrawable() instanceof BitmapDrawable);
		BitmapDrawable avatar = (BitmapDrawable) ((android.widget.ImageView) home.findViewById(R.id.img_monsign_home)).getDrawable();
		assertEquals(64, avatar.getBitmap().getWidth());
	}

	@Test
	public void typeButtonsOpenTheListOfThatTypeWithFourOrders() throws Exception {
		MainActivity home = home();
		// This array and ids are parallel: clicking buttons[i] must open a list whose TypeItem id
		// is ids[i]. For example, i = 2 is btnFilmBo with id "2", and btnGlobal carries the empty
		// id.
		int[] buttons = { R.id.btnGlobal, R.id.btnFilmLe, R.id.btnFilmBo, R.id.btnShows, R.id.btn18 };
		String[] ids = { "", "1", "2", "3", "4" };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			Intent list = shadowOf(home).getNextStartedActivity();
			assertEquals(ListFilmActivity.class.getName(), list.getComponent().getClassName());
			TypeItem type = list.getParcelableExtra("typeItem");
			assertEquals(ids[i], type.id);
		}
		// The list screen is built from a hand-made intent with type "2", so the tab checks below
		// do not depend on the loop above.
		Intent list = new Intent(home, ListFilmActivity.class).putExtra("typeItem", new TypeItem("2", "Phim bộ"));
		ListFilmActivity screen = Robolectric.buildActivity(ListFilmActivity.class, list).setup().get();
		assertEquals("Phim bộ", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		TabHost tabs = screen.getTabHost();
		// Parallel to boxes: clicking boxes[i] must select tab "tab" + (i + 1), whose content
		// carries orders[i]. For example, i = 2 clicks btn_tab_imdb, lands on "tab3" and sends
		// order "imdb".
		String[] orders = { "update", "release", "imdb", "name" };
		int[] boxes = { R.id.btn_tab_date, R.id.btn_tab_year, R.id.btn_tab_imdb, R.id.btn_tab_alpha };
		for (int i = 0; i < 4; i++) {
			screen.findViewById(boxes[i]).performClick();
			TabHost.TabSpec spec = shadowOf(tabs).getCurrentTabSpec();
			assertEquals("tab" + (i + 1), spec.getTag());
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(ListFilmOfTabActivity.class.getName(), content.getComponent().getClassName());
			assertEquals(orders[i], content.getStringExtra("order"));
			// Every tab passes on the type it was opened with, so the id stays "2" for all four
			// orders.
			assertEquals("2", ((TypeItem) content.getParcelableExtra("typeItem")).id);
		}
		// Search opens over the list, which stays.
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void otherButtonsStartTheirScreens() throws Exception {
		MainActivity home = home();
		int[] buttons = { R.id.btnTopFilm, R.id.btn_search, R.id.btn_filter, R.id.llMonsign_home, R.id.ll_naptien, R.id.ll_Pay };
		// ll_naptien and ll_Pay both lead to NapTienActivity, so that class appears twice, at the
		// last two positions.
		Class<?>[] screens = { TopFilmActivity.class, SearchActivity.class, FilterOptionsActivity.class,
				ProfileActivity.class, NapTienActivity.class, NapTienActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		// Built with no intent and no login, because back handling does not depend on a session.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().onBackPressed();
		// The first back press leaves the activity open and the second finishes it.
		assertTrue(!controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void finishExtraSendsToLogin() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("finish", true);
		// Only create() is called. The finish extra is acted on during onCreate: the activity is
		// already finishing and has started LoginActivity before it would be resumed.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).create().get();
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-mdpi")
	public void largeScreenOpensTheTabletHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(home.isFinishing());
		assertEquals(TabletMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
