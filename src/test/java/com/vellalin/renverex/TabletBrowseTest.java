/*
 * Robolectric tests, at tablet size, of browsing: the home screen reached through login, its
 * buttons, the type and filter lists, and the film detail screen. A test reaches each screen as
 * the app does: it takes the intent a screen started from the shadow's queue, checks the target
 * class, then builds that class with Robolectric. The type and filter lists show films in a
 * horizontal HorzListView of columns, two films per column. Taps and swipes there are real touch
 * events, placed from a column's bounds by Waits. Async loads, paging and failed requests are
 * waited out with Waits.until, Waits.failing and Waits.settle.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evlalio.android.view.HorzListView;
import com.td.beans.FilmItem;
import com.td.beans.TypeItem;
import com.td.ui.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;


@RunWith(StandInRunner.class)
@Config(qualifiers = "w1024dp-h768dp-mdpi")
public class TabletBrowseTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Follows the app's own start-up path. The intent the login screen started builds
	 * MainActivity, and at this screen size MainActivity must start TabletMainActivity. The helper
	 * returns only after that screen has six posters.
	 */
	private TabletMainActivity home() throws Exception {
		Intent main = shadowOf(Waits.login("an", "matkhau1")).getNextStartedActivity();
		MainActivity phoneHome = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent tablet = shadowOf(phoneHome).getNextStartedActivity();
		assertEquals(TabletMainActivity.class.getName(), tablet.getComponent().getClassName());
		final TabletMainActivity home = Robolectric.buildActivity(TabletMainActivity.class, tablet).setup().get();
		Waits.until("the posters", () -> home.posters.size() == 6);
		return home;
	}

	@Test
	public void homeShowsUserPostersAndTopFilmTabs() throws Exception {
		final TabletMainActivity home = home();
		assertEquals("an", text(home, R.id.tv_monsign_home));
		// The avatar arrives after the name, so the test polls until the ImageView holds a decoded
		// bitmap.
		Waits.until("the avatar", () -> ((ImageView) home.findViewById(R.id.img_monsign_home)).getDrawable() instanceof BitmapDrawable);

		HorzListView strip = home.findViewById(R.id.horzListHome);
		Waits.until("the poster views", () -> strip.getChildCount() > 0);
		// A child's left edge is in the strip's content coordinates, so the scroll offset is
		// subtracted to reach view coordinates; the extra 5 px lands inside poster 1, and the tap
		// falls on the middle line.
		Waits.tap(strip, strip.getChildAt(1).getLeft() + 5 - strip.getScrollX());
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TabletFilmDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(home.posters.get(1).key, detail.getStringExtra("film_id"));

		TabHost tabs = home.getTabHost();
		// The top-film tabs are tagged "tab1" and "tab2", and each content intent carries its own
		// number as the "tab" extra.
		for (int tab = 1; tab <= 2; tab++) {
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag("tab" + tab)).getContentAsIntent();
			assertEquals(tab, content.getIntExtra("tab", 0));
			final TabletTopFilmTabActivity list = Robolectric.buildActivity(TabletTopFilmTabActivity.class, content).setup().get();
			Waits.until("the top films", () -> !list.displayedFilms.isEmpty());
			// The tabs are expected to list 10 and 6 films, headed by "Lửa Sắt" and "Bão Rực Rỡ"
			// respectively.
			assertEquals(tab == 1 ? 10 : 6, list.displayedFilms.size());
			assertEquals(tab == 1 ? "Lửa Sắt" : "Bão Rực Rỡ", list.displayedFilms.get(0).getName());
			shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
			assertEquals(list.displayedFilms.get(0).getId(), shadowOf(list).getNextStartedActivity().getStringExtra("film_id"));
		}
	}

	@Test
	public void buttonsStartTheirScreens() throws Exception {
		TabletMainActivity home = home();
		int[] buttons = { R.id.btnGlobal, R.id.btnFilmLe, R.id.btnFilmBo, R.id.btnShows, R.id.btn18 };
		// Type ids paired with the buttons above by index. The first button's TypeItem has the
		// empty id, which is what the first button sends.
		String[] types = { "", "1", "2", "3", "4" };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent list = shadowOf(home).getNextStartedActivity();
			assertEquals(TabletListFilmActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(types[i], ((TypeItem) list.getParcelableExtra("typeItem")).id);
		}
		int[] others = { R.id.btn_search, R.id.btn_filter, R.id.llMonsign_home, R.id.naptien_img, R.id.ll_Pay };
		// The last two entries both open NapTienActivity, from two different views on the home
		// screen.
		Class<?>[] screens = { TabletSearchActivity.class, TabletFilterOptionsActivity.class, TabletProfileActivity.class,
				NapTienActivity.class, NapTienActivity.class };
		for (int i = 0; i < others.length; i++) {
			home.findViewById(others[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// Back on the home screen the chosen filter's name shows; tapping it opens the filtered list.
		new PrefsStore(home).setFilterName("Hài");
		// Called directly so the screen rereads PrefsStore after the filter name was set, as it
		// would on coming back.
		home.onResume();
		assertEquals("Hài", text(home, R.id.tvFiltertxt));
		home.findViewById(R.id.llFilterText).performClick();
		assertEquals(FilterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a list screen for one film type, checks that search opens without closing the list,
	 * then builds the "tab4" content screen and checks its "order" extra. It returns once the
	 * first load ends, so callers still wait for any further pages.
	 */
	private TabletListFilmOfTabActivity typeTab(String type, String order) throws Exception {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), TabletListFilmActivity.class)
				.putExtra("typeItem", new TypeItem(type, "Phim"));
		TabletListFilmActivity screen = Robolectric.buildActivity(TabletListFilmActivity.class, list).setup().get();
		// Search opens over the list, which stays.
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(TabletSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.isFinishing());
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag("tab4")).getContentAsIntent();
		assertEquals(order, content.getStringExtra("order"));
		final TabletListFilmOfTabActivity tab = Robolectric.buildActivity(TabletListFilmOfTabActivity.class, content).setup().get();
		Waits.until("the films", () -> !tab.loading);
		return tab;
	}

	@Test
	public void typeListsShowTwoFilmsAColumnPagedAndOpenTheDetail() throws Exception {
		// A full first page brings the second one along at once.
		final TabletListFilmOfTabActivity tab = typeTab("", "name");
		// 20 films means two full pages of 10.
		Waits.until("two pages", () -> !tab.loading && tab.films.size() == 20);
		HorzListView list = tab.findViewById(R.id.horz_list_view);
		// 20 films at two per column make 10 columns. Column c shows films 2c and 2c+1, as the two
		// titles below check for c = 0.
		assertEquals(10, list.getAdapter().getCount());
		View column = list.getChildAt(0);
		assertEquals(tab.films.get(0).name, ((TextView) column.findViewById(R.id.filmTitle)).getText().toString());
		assertEquals(tab.films.get(1).name, ((TextView) column.findViewById(R.id.filmTitle2)).getText().toString());

		// The upper film of a column, then at once the lower one.
		Waits.tap(list, column.getLeft() + 5 - list.getScrollX(), column.getTop() + 5);
		assertEquals(tab.films.get(0).filmId, shadowOf(tab).getNextStartedActivity().getStringExtra("film_id"));
		Waits.tap(list, column.getLeft() + 5 - list.getScrollX(), column.getBottom() - 5);
		assertEquals(tab.films.get(1).filmId, shadowOf(tab).getNextStartedActivity().getStringExtra("film_id"));
		// Lets delayed work from the two taps, up to 600 ms ahead, run before the list is
		// scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// A page that fails leaves the list as it is and is asked for again on the next swipe.
		list.scrollTo(Integer.MAX_VALUE, 0);
		// With the server stopped, a leftward swipe at the right end (300 to 50, with its move at
		// 175) asks for page 3. The test waits until the failed load has ended.
		Waits.failing(() -> Waits.swipe(list, 300, 50), () -> !tab.loading);
		// A failed page must not show the not-found text.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_notfound).getVisibility());
		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.swipe(list, 300, 50);
		// The retry brings page 3 with two films: 22 films in 11 columns. A page under 10 films
		// ends the paging, so hasMore turns false.
		Waits.until("the last page", () -> !tab.loading && tab.films.size() == 22);
		assertEquals(11, list.getAdapter().getCount());
		assertTrue(!tab.hasMore);

		// With 13 films the last column holds one: a tap on its lower half opens that film.
		final TabletListFilmOfTabActivity odd = typeTab("1", "name");
		Waits.until("both pages", () -> !odd.loading && odd.films.size() == 13);
		HorzListView oddList = odd.findViewById(R.id.horz_list_view);
		oddList.scrollTo(Integer.MAX_VALUE, 0);
		// Runs the layout pass the scroll posted, so getChildAt reflects the columns now on
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		View last = oddList.getChildAt(oddList.getChildCount() - 1);
		Waits.tap(oddList, last.getLeft() + 5 - oddList.getScrollX(), last.getBottom() - 5);
		assertEquals(odd.films.get(12).filmId, shadowOf(odd).getNextStartedActivity().getStringExtra("film_id"));
	}


	@Test
	public void filteredTabListsTheSavedFilter() throws Exception {
		Waits.login("an", "matkhau1");
		PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
		// The filter is saved before the tab is built, so the tab's first load already uses it.
		prefs.setFilmFilterRequest("feature=g3");
		Intent content = new Intent(RuntimeEnvironment.getApplication(), TabletListFilmFilterOfTabActivity.class).putExtra("order", "imdb");
		ActivityController<TabletListFilmFilterOfTabActivity> controller = Robolectric.buildActivity(TabletListFilmFilterOfTabActivity.class, content).setup();
		final TabletListFilmFilterOfTabActivity tab = controller.get();
		Waits.until("the filtered films", () -> !tab.loading);
		// Resumed again, then a filter update: the list is filled once.
		controller.pause().resume();
		tab.sendBroadcast(new Intent("UPDATE_TABLET_FILTER"));
		Waits.until("the reload", () -> !tab.loading && tab.films.size() > 0);
		// Waits out late replies so that a second fill would show here, for example as eight names
		// instead of four.
		Waits.settle();
		ArrayList<String> names = new ArrayList<String>();
		for (FilmItem film : tab.films)
			names.add(film.name);
		// These four names are expected in this order for the "imdb" order.
		assertEquals(Arrays.asList("Bão Rực Rỡ", "Phố Trắng", "Mây Vô Tận", "Gió Mờ"), names);

		// The lower film of the first column, then at once the upper one.
		HorzListView list = tab.findViewById(R.id.horz_list_view);
		View column = list.getChildAt(0);
		// The reverse of the tap order in the type-list test, bottom film first.
		Waits.tap(list, column.getLeft() + 5 - list.getScrollX(), column.getBottom() - 5);
		assertEquals(tab.films.get(1).filmId, shadowOf(tab).getNextStartedActivity().getStringExtra("film_id"));
		Waits.tap(list, column.getLeft() + 5 - list.getScrollX(), column.getTop() + 5);
		assertEquals(tab.films.get(0).filmId, shadowOf(tab).getNextStartedActivity().getStringExtra("film_id"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void detailShowsFilmEpisodesCommentsAndPlays() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabletFilmDetailActivity.class).putExtra("film_id", "1");
		final TabletFilmDetailActivity detail = Robolectric.buildActivity(TabletFilmDetailActivity.class, intent).setup().get();
		// The wait ends once loadingComments is false, taken here to mean the film and its first
		// comments are in.
		Waits.until("the film", () -> !detail.loadingComments);
		assertEquals("Biển Lặng", text(detail, R.id.tv_title_detail));
		assertEquals("5.0", text(detail, R.id.tv_IMDb_info));
		assertEquals(1, detail.episodeNames.size());
		// A film with a single episode hides btn_tap_phim.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_tap_phim).getVisibility());
		assertEquals(10, detail.comments.size());
		// ListView.getCount includes header and footer views, so 11 is the 10 comments plus one
		// such view.
		assertEquals(11, ((ListView) detail.findViewById(R.id.listViewPt)).getCount());

		// A page that fails is asked for again on the next tap.
		Waits.failing(() -> detail.loadMoreButton.performClick(), () -> !detail.loadingComments);
		assertEquals(10, detail.comments.size());

		detail.loadMoreButton.performClick();
		Waits.until("more comments", () -> !detail.loadingComments);
		assertEquals(20, detail.comments.size());

		detail.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(DefaultPlayerActivity.class.getName(), play.getComponent().getClassName());
		// Play starts the player with film 1's only episode, "101", and with the film id.
		assertEquals("101", play.getStringExtra("eps_id"));
		assertEquals("1", play.getStringExtra("mov_id"));
	}

	@Test
	public void pickedEpisodeStaysAfterMoreComments() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabletFilmDetailActivity.class).putExtra("film_id", "14");
		final TabletFilmDetailActivity detail = Robolectric.buildActivity(TabletFilmDetailActivity.class, intent).setup().get();
		Waits.until("the film", () -> !detail.loadingComments);
		// Picking episode item 2 of film 14 starts the player with "1403" at once.
		shadowOf((ListView) detail.findViewById(R.id.listMore)).performItemClick(2);
		assertEquals("1403", shadowOf(detail).getNextStartedActivity().getStringExtra("eps_id"));
		detail.loadMoreButton.performClick();
		Waits.until("more comments", () -> !detail.loadingComments);
		detail.findViewById(R.id.btn_play).performClick();
		// Loading more comments must not reset the picked episode, so play still sends "1403".
		assertEquals("1403", shadowOf(detail).getNextStartedActivity().getStringExtra("eps_id"));
	}
}
