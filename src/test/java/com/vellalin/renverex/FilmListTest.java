/*
 * Covers ListFilmOfTabActivity, a horizontal strip of films of one type in one order, and the
 * TopFilmActivity tabs that host it. tab builds the activity from an intent carrying a TypeItem
 * and an order, then waits until isLoading is false, so the first page is already in films.
 * Paging, a failing page and an empty type are then driven through swipes, scrolls and direct
 * adapter calls. For the top tabs, the content intent of the current TabHost tab is read through
 * the shadows and passed to the same helper.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evlalio.android.view.HorzListView;
import com.td.beans.TypeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(StandInRunner.class)
public class FilmListTest {

	private ListFilmOfTabActivity tab(Intent content) throws Exception {
		final ListFilmOfTabActivity activity = Robolectric.buildActivity(ListFilmOfTabActivity.class, content).setup().get();
		Waits.until("the first page", () -> !activity.isLoading);
		return activity;
	}

	private ListFilmOfTabActivity tab(String type, String order) throws Exception {
		Intent content = new Intent(RuntimeEnvironment.getApplication(), ListFilmOfTabActivity.class)
				.putExtra("typeItem", new TypeItem(type, "")).putExtra("order", order);
		return tab(content);
	}

	private static String title(View item) {
		return ((TextView) item.findViewById(R.id.filmTitle)).getText().toString();
	}

	@Test
	public void firstPageHoldsTenFilmsOfTheTypeInTheOrder() throws Exception {
		ListFilmOfTabActivity byName = tab("1", "name");
		assertEquals(10, byName.films.size());
		assertEquals("Biển Lặng", byName.films.get(0).name);
		HorzListView list = byName.findViewById(R.id.horz_list_view);
		// getChildAt(0) is the first laid-out row, so its title shows that films reached the view.
		assertEquals("Biển Lặng", title(list.getChildAt(0)));

		ListFilmOfTabActivity byImdb = tab("1", "imdb");
		// imdb is held as a String, so each pair of neighbours is parsed as a double to check that
		// the order never rises.
		for (int i = 1; i < byImdb.films.size(); i++)
			assertTrue(Double.parseDouble(byImdb.films.get(i - 1).imdb) >= Double.parseDouble(byImdb.films.get(i).imdb));
	}

	@Test
	public void leftSwipeAtTheEndLoadsTheNextPageUntilAShortPage() throws Exception {
		final ListFilmOfTabActivity activity = tab("1", "update");
		HorzListView list = activity.findViewById(R.id.horz_list_view);
		// Away from the end, a swipe loads nothing.
		Waits.swipe(list, 200, 150);
		assertEquals(10, activity.films.size());

		// A page that fails leaves the list as it is and is asked for again on the next swipe.
		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.failing(() -> Waits.swipe(list, 200, 50), () -> !activity.isLoading);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_notfound).getVisibility());

		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.swipe(list, 200, 50);
		// The R.string.danglaythemdulieu toast shows as soon as the swipe starts a request, before
		// the page arrives.
		assertEquals(activity.getString(R.string.danglaythemdulieu), ShadowToast.getTextOfLatestToast());
		Waits.until("the second page", () -> !activity.isLoading);
		// 10 + 3 = 13: the second page brought three films, fewer than ten, and that clears
		// hasMore.
		assertEquals(13, activity.films.size());
		assertFalse(activity.hasMore);

		// The second page had fewer than 10 films: no further request.
		ShadowToast.reset();
		list.scrollTo(Integer.MAX_VALUE, 0);
		Waits.swipe(list, 200, 50);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(13, activity.films.size());
	}

	@Test
	public void genreBadgesShowForTheFilmTheRowHoldsNow() throws Exception {
		ListFilmOfTabActivity activity = tab("1", "name");
		HorzListView list = activity.findViewById(R.id.horz_list_view);
		// features is a JSON array of badge objects; the first film gets two image badges.
		activity.films.get(0).features = "[{\"image\":\"banners/row0-a.png\"},{\"image\":\"banners/row0-b.png\"}]";
		// A badge without an image is passed over.
		activity.films.get(1).features = "[{\"name\":\"HD\"},{\"image\":\"banners/row1.png\"}]";
		// The row is given to the second film before the first film's badges have come.
		View row = activity.filmAdapter.getView(0, null, list);
		activity.filmAdapter.getView(1, row, list);
		final ViewGroup badges = row.findViewById(R.id.llFilmType);
		Waits.until("the badge", () -> badges.getChildCount() > 0);
		// Waits.settle lets any late badge work finish. Exactly one badge must remain, the image
		// badge of the second film, so the two badges asked for while the row held film 0 were not
		// added.
		Waits.settle();
		assertEquals(1, badges.getChildCount());
	}

	@Test
	public void typeWithoutFilmsShowsNotFound() throws Exception {
		ListFilmOfTabActivity activity = tab("4", "update");
		assertEquals(0, activity.films.size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_notfound).getVisibility());
	}

	@Test
	public void tappingAFilmOpensItsDetail() throws Exception {
		ListFilmOfTabActivity activity = tab("2", "name");
		HorzListView list = activity.findViewById(R.id.horz_list_view);
		View second = list.getChildAt(1);
		// getLeft is in content coordinates, so subtracting the scroll offset gives an x inside
		// the list; 5 px in from that edge lands on the second item.
		Waits.tap(list, second.getLeft() + 5 - list.getScrollX());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(activity.films.get(1).filmId, detail.getStringExtra("film_id"));
	}

	@Test
	public void topFilmsTabsListTheTopPhimLeAndPhimBo() throws Exception {
		Intent top = new Intent(RuntimeEnvironment.getApplication(), TopFilmActivity.class)
				.putExtra("typeItem", new TypeItem("5", "Top phim"));
		TopFilmActivity screen = Robolectric.buildActivity(TopFilmActivity.class, top).setup().get();
		TabHost tabs = screen.getTabHost();

		ListFilmOfTabActivity movies = tab(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		assertEquals(10, movies.films.size());
		assertEquals("Lửa Sắt", movies.films.get(0).name);

		// btn_tab_serie changes the current tab, so the content intent read next is the series
		// one. Its six films must come in IMDb order that never rises.
		screen.findViewById(R.id.btn_tab_serie).performClick();
		ListFilmOfTabActivity series = tab(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		assertEquals(6, series.films.size());
		for (int i = 1; i < series.films.size(); i++)
			assertTrue(Double.parseDouble(series.films.get(i - 1).imdb) >= Double.parseDouble(series.films.get(i).imdb));
	}
}
