/*
 * Tests searching by keyword and the filter flow: option lists loaded from the server or the prefs
 * cache, ticking options, applying them, and the filtered, paged film lists. Screens are chained
 * by hand. Each test reads the intent that one activity started or the content intent of the
 * current tab, then builds the next activity from it. After a screen is built, its load is awaited
 * on public fields such as isLoading, loading and bLoaded. Reloads are caused by UPDATE_SEARCH and
 * UPDATE_FILTER broadcasts, and the choices made are saved in PrefsStore, where the screens read
 * them.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.td.beans.FilmItem;
import com.td.beans.GenresItem;
import com.td.ui.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(StandInRunner.class)
public class SearchFilterTest {

	/**
	 * Runs the search the way the keyboard's search key does. It then moves the main looper clock
	 * 150 ms ahead, so that work posted within that delay runs before the caller checks anything.
	 */
	private static void search(SearchActivity screen, String keyword) {
		EditText input = screen.findViewById(R.id.txtDealSearch);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	private static ArrayList<String> names(ArrayList<FilmItem> films) {
		ArrayList<String> names = new ArrayList<String>();
		for (FilmItem film : films)
			names.add(film.name);
		return names;
	}

	@Test
	public void searchListsMatchesAndANewKeywordReloads() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(screen, "Lặng");
		// After a search, the current tab's content intent carries order "update" and the typed
		// keyword.
		TabHost.TabSpec spec = shadowOf(screen.getTabHost()).getCurrentTabSpec();
		Intent content = shadowOf(spec).getContentAsIntent();
		assertEquals("update", content.getStringExtra("order"));
		assertEquals("Lặng", content.getStringExtra("keyword"));

		// The results tab is built from that intent. Its isLoading and films fields are read
		// directly.
		final ListFilmOfTabActivity results = Robolectric.buildActivity(ListFilmOfTabActivity.class, content).setup().get();
		Waits.until("the matches", () -> !results.isLoading);
		assertEquals(2, results.films.size());
		assertTrue(names(results.films).contains("Đá Thầm Lặng"));

		// The second search reloads the same results activity in place. The tab spec stays the one
		// that was read first, so no new tab is made.
		search(screen, "Sương");
		Waits.until("the new matches", () -> !results.isLoading && results.films.size() == 1);
		assertEquals("Sương Hoang", results.films.get(0).name);
		assertEquals(shadowOf(screen.getTabHost()).getCurrentTabSpec(), spec);

		// The keyword is sent whole, "&" included.
		search(screen, "Mưa & Nắng");
		// When nothing matches, the list is empty and tv_notfound becomes visible.
		Waits.until("no match", () -> !results.isLoading && results.films.isEmpty());
		assertEquals(View.VISIBLE, results.findViewById(R.id.tv_notfound).getVisibility());

		// Of two keywords sent one after the other, only the last one's films are listed.
		results.sendBroadcast(new Intent("UPDATE_SEARCH").putExtra("keyword", "Mưa"));
		results.sendBroadcast(new Intent("UPDATE_SEARCH").putExtra("keyword", "Sương"));
		Waits.until("the last matches", () -> names(results.films).contains("Sương Hoang"));
		// After the queue settles, the count must still be 1. This shows that a late reply for
		// "Mưa" was not added on top of the "Sương" results.
		Waits.settle();
		assertEquals(1, results.films.size());
	}

	@Test
	public void emptyKeywordAsksForOneAndClearEmptiesTheField() {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty keyword shows the chuanhaptukhoa toast instead of searching.
		search(screen, "");
		assertEquals(screen.getString(R.string.chuanhaptukhoa), ShadowToast.getTextOfLatestToast());
		EditText input = screen.findViewById(R.id.txtDealSearch);
		input.setText("Mưa");
		screen.findViewById(R.id.btn_clears).performClick();
		assertEquals("", input.getText().toString());
	}

	/**
	 * Builds the options screen from the given intent and waits until bLoaded shows that its
	 * option lists are in place.
	 */
	private FilterOptionsActivity options(Intent intent) throws Exception {
		final FilterOptionsActivity screen = Robolectric.buildActivity(FilterOptionsActivity.class, intent).setup().get();
		Waits.until("the option lists", () -> screen.bLoaded);
		return screen;
	}

	private FilterOptionsActivity options() throws Exception {
		return options(new Intent(RuntimeEnvironment.getApplication(), FilterOptionsActivity.class));
	}

	/** Opens a row's option screen, ticks the named options and leaves it. */
	private static void tick(FilterOptionsActivity options, int row, String... names) {
		// Clicking a row starts FilterOptionDetailActivity. The intent is read right away so that
		// the next test step does not see it again.
		options.findViewById(row).performClick();
		Intent detail = shadowOf(options).getNextStartedActivity();
		ActivityController<FilterOptionDetailActivity> controller =
				Robolectric.buildActivity(FilterOptionDetailActivity.class, detail).setup();
		// The detail screen gets its choices as the "filterDetail" list, and its positions are
		// what the clicks below use.
		ArrayList<GenresItem> items = detail.getParcelableArrayListExtra("filterDetail");
		for (String name : names) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).name.equals(name))
					controller.get().onItemClick(null, null, i, i);
			}
		}
		// Running the detail screen through pause, stop and destroy lets whatever it does on
		// leaving finish before the caller resumes the options screen.
		controller.pause().stop().destroy();
	}

	@Test
	public void optionsLoadTickAndClear() throws Exception {
		FilterOptionsActivity screen = options();
		PrefsStore prefs = new PrefsStore(screen);
		// Loading the options caches the option data in the prefs under a "genres" key.
		assertTrue(prefs.getDataFilter().contains("\"genres\""));

		screen.findViewById(R.id.rl_type).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(FilterOptionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(screen.getString(R.string.TheloaiL), detail.getStringExtra("title"));
		assertEquals(5, detail.getParcelableArrayListExtra("filterDetail").size());

		tick(screen, R.id.rl_type, "Hài");
		tick(screen, R.id.rl_country, "Mỹ", "Nhật Bản");
		// onResume is called by hand to refresh the labels and the saved request from what was
		// ticked.
		screen.onResume();
		assertEquals("Hài", ((TextView) screen.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("Mỹ, Nhật Bản", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());
		assertEquals(screen.getString(R.string.tatca), ((TextView) screen.findViewById(R.id.tv_year)).getText().toString());
		// Within a row, values are joined by commas and rows are joined by "&", giving
		// "feature=g3&country=3,4". The filter name lists every ticked name joined by ", ".
		assertEquals("feature=g3&country=3,4", prefs.getFilmFilterRequest());
		assertEquals("Hài, Mỹ, Nhật Bản", prefs.getFilterName());

		// Ticking an option again takes it out.
		tick(screen, R.id.rl_country, "Nhật Bản");
		screen.onResume();
		assertEquals("feature=g3&country=3", prefs.getFilmFilterRequest());

		// btn_save_selected clears the saved request, the saved name and the labels, which go back
		// to tatca.
		screen.findViewById(R.id.btn_save_selected).performClick();
		assertEquals("", prefs.getFilmFilterRequest());
		assertEquals("", prefs.getFilterName());
		assertEquals(screen.getString(R.string.tatca), ((TextView) screen.findViewById(R.id.tv_type)).getText().toString());
	}

	@Test
	public void optionListsComeFromTheCacheForThreeDays() throws Exception {
		// The first load fills the cache from the server. The server is then stopped, so later
		// screens can only use the cache.
		options();
		StandInServer.stop();
		try {
			FilterOptionsActivity cached = Robolectric.buildActivity(FilterOptionsActivity.class).setup().get();
			// With the cache fresh, bLoaded is already true when setup() returns and the five
			// genres are present, with no wait needed.
			assertTrue(cached.bLoaded);
			assertEquals(5, cached.genreItems.size());

			// Older than three days: the stale lists show while the refresh fails.
			PrefsStore prefs = new PrefsStore(cached);
			// Moves the cache date back 4 days, which is 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms,
			// past the three-day limit.
			prefs.setDataFilterDate(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
			// Old toasts are cleared so that the wait below only reacts to the stale screen's
			// failed refresh.
			ShadowToast.reset();
			FilterOptionsActivity stale = Robolectric.buildActivity(FilterOptionsActivity.class).setup().get();
			assertTrue(stale.bLoaded);
			Waits.until("the refresh to fail", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(stale.getString(R.string.loitaidulieu), ShadowToast.getTextOfLatestToast());
		} finally {
			StandInServer.start();
		}
	}

	private ListFilmFilterOfTabActivity filteredTab(FilterActivity screen) throws Exception {
		// Reads the content intent of the current tab, builds the filtered list from it, and waits
		// until loading is false.
		Intent content = shadowOf(shadowOf(screen.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		final ListFilmFilterOfTabActivity tab = Robolectric.buildActivity(ListFilmFilterOfTabActivity.class, content).setup().get();
		Waits.until("the filtered films", () -> !tab.loading);
		return tab;
	}

	@Test
	public void applyingListsOnlyMatchingFilmsAndUpdateReloads() throws Exception {
		// Logs in first, so the filter requests go out with the seeded account saved in the prefs.
		Waits.login("an", "matkhau1");
		FilterOptionsActivity options = options();
		options.findViewById(R.id.llFilter).performClick();
		// Applying with nothing ticked shows the chuachonloc toast, and the options screen stays
		// open.
		assertEquals(options.getString(R.string.chuachonloc), ShadowToast.getTextOfLatestToast());
		assertFalse(options.isFinishing());

		tick(options, R.id.rl_type, "Hài");
		options.onResume();
		options.findViewById(R.id.llFilter).performClick();
		// With an option ticked, applying finishes the options screen and starts FilterActivity.
		assertTrue(options.isFinishing());
		Intent filter = shadowOf(options).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());

		FilterActivity screen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
		assertEquals("Hài", ((TextView) screen.findViewById(R.id.tvFilter)).getText().toString());
		screen.findViewById(R.id.btn_tab_alpha).performClick();
		final ListFilmFilterOfTabActivity tab = filteredTab(screen);
		// The alpha tab sends order "name". Four films match, and "Bão Rực Rỡ" comes first.
		assertEquals("name", tab.order);
		assertEquals(4, tab.films.size());
		assertEquals("Bão Rực Rỡ", tab.films.get(0).name);

		// The filter button reopens the options; applying there broadcasts UPDATE_FILTER.
		screen.findViewById(R.id.imgFilter).performClick();
		Intent again = shadowOf(screen).getNextStartedActivity();
		// Reopening from the filter screen marks the intent with fromFilter, so applying there
		// broadcasts instead of starting a new screen.
		assertTrue(again.getBooleanExtra("fromFilter", false));
		FilterOptionsActivity reopened = options(again);
		tick(reopened, R.id.rl_country, "Mỹ");
		reopened.onResume();
		reopened.findViewById(R.id.llFilter).performClick();
		// A second update while the first reload is on its way: the list is not filled twice.
		reopened.sendBroadcast(new Intent("UPDATE_FILTER"));
		Waits.until("the reload", () -> !tab.loading && tab.films.size() == 1);
		// After settling, the list must still hold exactly one film, "Gió Mờ".
		Waits.settle();
		assertEquals(1, tab.films.size());
		assertEquals("Gió Mờ", tab.films.get(0).name);

		// A filter that no film meets shows the empty text.
		tick(reopened, R.id.rl_year, "1991");
		reopened.onResume();
		// The broadcast is sent by hand here, since this step does not click apply.
		reopened.sendBroadcast(new Intent("UPDATE_FILTER"));
		Waits.until("the empty reload", () -> !tab.loading && tab.films.isEmpty());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_notfound).getVisibility());
	}

	@Test
	public void broadFilterIsPagedByTen() throws Exception {
		Waits.login("an", "matkhau1");
		FilterOptionsActivity options = options();
		tick(options, R.id.rl_sub, "Phụ đề Việt");
		options.onResume();
		// Built with no intent, FilterActivity takes the filter that tick and onResume saved in
		// the prefs.
		FilterActivity screen = Robolectric.buildActivity(FilterActivity.class).setup().get();
		final ListFilmFilterOfTabActivity tab = filteredTab(screen);
		// The first page holds 10 films.
		assertEquals(10, tab.films.size());
		// A page that fails leaves the list as it is and is asked for again on the next swipe.
		View list = tab.findViewById(R.id.horz_list_view);
		// Scrolling to the far end lets the swipe reach the end of the list, where the next page
		// is requested.
		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.failing(() -> Waits.swipe(list, 200, 50), () -> !tab.loading);
		// The failed page does not switch the screen to the empty text.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_notfound).getVisibility());
		// The list is scrolled to the end again because the retry needs a fresh swipe at the end.
		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.swipe(list, 200, 50);
		Waits.until("the second page", () -> !tab.loading);
		// The second page is added after the first, so 10 + 10 = 20 films.
		assertEquals(20, tab.films.size());
	}

	@Test
	public void homeShowsTheFilterNameAndOpensTheFilteredList() throws Exception {
		// A filter name is saved before home is built, so home shows it in tvFiltertxt and makes
		// llFilterText visible.
		new PrefsStore(RuntimeEnvironment.getApplication()).setFilterName("Hài");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Hài", ((TextView) home.findViewById(R.id.tvFiltertxt)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.llFilterText).getVisibility());
		home.findViewById(R.id.llFilterText).performClick();
		assertEquals(FilterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
