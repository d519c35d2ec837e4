/*
 * Opens FilmDetailActivity for film ids that StandInServer knows and checks what it shows: the
 * title and info fields, the summary, the poster and the episode picker. It also covers the paged
 * comment list, the toast for an unknown id, the intents that start DefaultPlayerActivity, and the
 * tap that returns from the info pane to the poster. open passes the id in the "film_id" extra and
 * waits until the activity's loading flag drops, so each test reads a finished screen. The same
 * flag is waited on after every comment page request.
 */
package com.vellalin.renverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(StandInRunner.class)
public class FilmDetailTest {

	private FilmDetailActivity open(String filmId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class).putExtra("film_id", filmId);
		final FilmDetailActivity detail = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
		// Waiting on the flag rather than on a view lets the same helper serve a film that fails
		// to load, as id "999" does.
		Waits.until("the film", () -> !detail.loading);
		return detail;
	}

	private static String text(FilmDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheFilmItsInfoSummaryAndEpisodes() throws Exception {
		final FilmDetailActivity detail = open("14");
		assertEquals("Cát Phương Nam", text(detail, R.id.tvTitle_film));
		assertEquals("8.1", text(detail, R.id.tv_IMDb_info));
		assertEquals("04/06/2006", text(detail, R.id.tv_Date_info));
		assertEquals("Hàn Quốc", text(detail, R.id.tv_Contry_info));
		assertEquals("Hành động, Kinh dị", text(detail, R.id.tv_FilmType_info));
		assertTrue(text(detail, R.id.tvContent).startsWith("Cát Phương Nam kể về"));
		Waits.until("the poster", () -> ((ImageView) detail.findViewById(R.id.imgPoster)).getDrawable() instanceof BitmapDrawable);

		// Twelve episodes: the picker shows, named after the first one.
		assertEquals(12, detail.listName.size());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgListFilm).getVisibility());
		assertEquals("Tập 1", text(detail, R.id.imgListFilm));

		detail.findViewById(R.id.rdDetail).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llInfo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.llPoster).getVisibility());
	}

	@Test
	public void commentsComeTenAtATimeUntilTheLast() throws Exception {
		final FilmDetailActivity detail = open("1");
		detail.findViewById(R.id.rdComment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlComment).getVisibility());
		// The first page holds ten comments, yet the adapter reports 11 rows: the ten plus one
		// more row. The ListView's count agrees.
		assertEquals(10, detail.listComments.size());
		ListView comments = detail.findViewById(R.id.listComment);
		assertEquals(11, comments.getAdapter().getCount());
		assertEquals(11, comments.getCount());

		// A page that fails is asked for again on the next tap.
		Waits.failing(() -> detail.btLoad.performClick(), () -> !detail.loading);
		assertEquals(10, detail.listComments.size());

		// The list grows 10, 20, then 23. The third page brings only three, fewer than ten, so
		// btLoad is hidden and no further page is offered.
		detail.btLoad.performClick();
		Waits.until("page 2", () -> !detail.loading);
		assertEquals(20, detail.listComments.size());
		assertEquals(View.VISIBLE, detail.btLoad.getVisibility());

		detail.btLoad.performClick();
		Waits.until("page 3", () -> !detail.loading);
		assertEquals(23, detail.listComments.size());
		assertEquals(View.GONE, detail.btLoad.getVisibility());
		// Comment content can carry HTML tags, so they are stripped with a regex before the text
		// is compared.
		assertEquals("Bình luận số 23 về Biển Lặng", detail.listComments.get(22).content.replaceAll("<[^>]*>", ""));
	}

	@Test
	public void filmWithoutCommentsShowsTheNotice() throws Exception {
		FilmDetailActivity detail = open("2");
		detail.findViewById(R.id.rdComment).performClick();
		// Film "2" has no comments, so opening the comment pane shows tv_no_comment.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_no_comment).getVisibility());
	}

	@Test
	public void unknownFilmShowsTheErrorMessage() throws Exception {
		open("999");
		// open still returns for this id because loading is cleared when the load fails too; only
		// the toast text is then checked.
		assertEquals("Không tìm thấy phim", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingAnEpisodeOrPlayStartsThePlayer() throws Exception {
		FilmDetailActivity detail = open("14");
		ListView episodes = detail.findViewById(R.id.listMore);
		detail.findViewById(R.id.imgListFilm).performClick();
		assertEquals(View.VISIBLE, episodes.getVisibility());
		// Position 2 is the third episode, so the intent carries the title "Tập 3" and eps_id
		// "1403". It also carries the film id, the film name and the total of 12 episodes for the
		// player.
		shadowOf(episodes).performItemClick(2);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(DefaultPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("14", play.getStringExtra("mov_id"));
		assertEquals("1403", play.getStringExtra("eps_id"));
		assertEquals("Tập 3", play.getStringExtra("title"));
		assertEquals("Cát Phương Nam", play.getStringExtra("mov_name"));
		assertEquals(12, play.getIntExtra("total", 0));

		// imgPlay starts the episode picked last, not the first one.
		detail.findViewById(R.id.imgPlay).performClick();
		assertEquals("1403", shadowOf(detail).getNextStartedActivity().getStringExtra("eps_id"));

		// Loading more comments keeps the picked episode.
		detail.btLoad.performClick();
		Waits.until("more comments", () -> !detail.loading);
		detail.findViewById(R.id.imgPlay).performClick();
		assertEquals("1403", shadowOf(detail).getNextStartedActivity().getStringExtra("eps_id"));
	}

	@Test
	public void aShortTapSoonAfterAnotherStillReturnsToThePoster() throws Exception {
		FilmDetailActivity detail = open("14");
		View info = detail.findViewById(R.id.crollView_info);
		detail.findViewById(R.id.rdDetail).performClick();
		// The first return uses Waits.tap. The second replays a slower tap by hand: after 200 ms
		// of idle time, a DOWN and an UP at the same point 150 ms apart, which must still bring
		// the poster back.
		Waits.tap(info, 10);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llPoster).getVisibility());

		detail.findViewById(R.id.rdDetail).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		long now = SystemClock.uptimeMillis();
		info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		info.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llPoster).getVisibility());
	}
}
