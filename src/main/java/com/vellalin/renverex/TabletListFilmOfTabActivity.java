/*
 * Shows the films of one type in a horizontal list, loading them page by page from MovieApi and
 * appending each page to the shared films list, with two films per list position. Intent extras
 * set the type, order, keyword and source screen, and a search broadcast replaces the keyword and
 * starts again at page 0. A leftward swipe near the end of the list asks for the next page, while
 * the request counter, loading and hasMore decide whether a reply is used and whether another page
 * may be fetched. A tap is mapped to one of the two films in the touched column and opens its
 * detail screen.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.view.HorzListView;
import com.td.api.MovieApi;
import com.td.beans.FilmItem;
import com.td.beans.TypeItem;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.TabletFilmAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabletListFilmOfTabActivity extends Activity {

	HorzListView filmList;
	TabletFilmAdapter filmAdapter;
	TypeItem typeItem;
	String keyword = "";
	int page = 0;
	/** Counts requests, so that a reply to one made before the latest keyword is dropped. */
	int request = 0;
	/**
	 * Set true before each request and false when its reply arrives; a swipe fetches nothing while
	 * it is true.
	 */
	Boolean loading = false;
	/**
	 * Cleared once a page returns fewer than ten films, which stops swipes from asking for more.
	 */
	Boolean hasMore = true;

	/**
	 * Coordinates of the last ACTION_DOWN, written by GestureTouchListener and read both by the
	 * item click handler and by the swipe check.
	 */
	float downX = 0f;
	float downY = 0f;
	int selectedIndex = -1;
	String order = "update";
	ArrayList<FilmItem> films = new ArrayList<FilmItem>();
	GestureTouchListener touchListener;

	TextView notFoundText;
	ProgressBar loadingBar;
	PrefsStore settings;

	/**
	 * Registered in onResume only when the source screen is "search"; a null, empty or unchanged
	 * keyword is ignored, otherwise the list is emptied and page 0 is loaded for the new keyword.
	 */
	BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("UPDATE_TABLET_SEARCH")) {
				String s = intent.getStringExtra("keyword");
				if (s != null && !s.equals("") && !s.equals(keyword)) {
					keyword = s;
					page = 0;
					films.clear();
					filmAdapter.notifyDataSetChanged();
					// loadFilms increments request, so any reply still pending for the old keyword
					// is dropped when it arrives.
					loadFilms(0);
					filmList.scrollTo(0, 0);
				}

			}

		}
	};

	String sourceActivity = "";
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_item_tabhost);
		settings = new PrefsStore(this);
		int screenHeight = AppUtils.getScreenHeight(this);
		AppUtils.getScreenWidth(this);
		filmList = (HorzListView) findViewById(R.id.horz_list_view);
		filmList.setVisibility(View.VISIBLE);
		touchListener = new GestureTouchListener(TabletListFilmOfTabActivity.this);
		filmList.setOnTouchListener(touchListener);

		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingBar.setVisibility(View.GONE);
		notFoundText = (TextView) findViewById(R.id.tv_notfound);
		notFoundText.setVisibility(View.GONE);
		String typeKey = "typeItem";
		// A missing or unreadable type falls back to one with an empty id.
		try {
			typeItem = (TypeItem) (getIntent()
					.getParcelableExtra(typeKey));

			if (typeItem == null)
				typeItem = new TypeItem("", "Toàn bộ");
		} catch (Exception e) {
			typeItem = new TypeItem("", "Toàn bộ");
		}

		try {
			String o = getIntent().getStringExtra("order");
			if (o == null || o.equals("")) {
				o = "update";
			}
			order = o;

		} catch (Exception e) {
			order = "update";
		}

		try {
			String k = getIntent().getStringExtra("keyword");

			if (k == null) {
				k = "";
			}
			keyword = k;
		} catch (Exception e) {
			keyword = "";
		}
		try {
			String s = getIntent().getStringExtra("activity");

			if (s == null) {
				s = "";
			}
			sourceActivity = s;
		} catch (Exception e) {
			sourceActivity = "";
		}
		// Padding and spacing scale with screen height: a height of 1540 gives itemSpace 20, side
		// padding 50 and spacing 60.
		int itemSpace = screenHeight / 77;
		int side = (int) (itemSpace * (2.5f));
		filmList.setPadding(side, 0, side, 0);

		filmList.setSpacing(
				(int) (itemSpace * (3.0f)));

		filmAdapter = new TabletFilmAdapter(this, films,
				ImageLoader.getInstance());
		filmList.setAdapter(filmAdapter);

		filmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The recorded touch, moved by the list's scroll into the coordinates of the
				// clicked view's bounds.
				int touchX = (int) downX + filmList.getScrollX();
				int touchY = (int) downY + filmList.getScrollY();

				// viewX and viewY
				int viewX = arg1.getLeft();
				int viewY = arg1.getTop();
				// each column holds two films; a touch in the lower half of the clicked view picks
				// the second one, when the column has one
				if (touchX >= viewX
						&& touchX <= viewX + arg1.getWidth()
						&& touchY >= viewY + arg1.getHeight() / 2
						&& touchY <= viewY
								+ arg1.getHeight() && position * 2 + 1 < films.size()) {
					// Position 3 maps to film 7 when the touch falls in the lower half, otherwise
					// to film 6.
					selectedIndex = position * 2 + 1;
				} else
					selectedIndex = position * 2;
				if (selectedIndex >= 0) {
					filmAdapter.getImageView(selectedIndex).setColorFilter(
							Color.parseColor("#30000000"));

					Intent intent = new Intent(TabletListFilmOfTabActivity.this,
							TabletFilmDetailActivity.class);
					intent.putExtra("film_id", films.get(selectedIndex).filmId);
					startActivity(intent);
					try {
						// After 500 ms the highlight is cleared on the film tapped, and the index
						// goes back to -1.
						final int tapped = selectedIndex;
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								filmAdapter.getImageView(
										tapped).clearColorFilter();
								selectedIndex = -1;
							}
						}, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});

		loadFilms(page);

	}

	/**
	 * Page 0 shows the progress bar and hides the not-found text; later pages show a toast
	 * instead, and for type id "5" they are not requested at all.
	 */
	void loadFilms(final int pageNumber) {
		if (pageNumber == 0) {
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							notFoundText.setVisibility(View.GONE);
							loadingBar.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		} else {
			if (typeItem.id.equals("5"))
				return;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(TabletListFilmOfTabActivity.this,
							"Đang tải thêm dữ liệu...", Toast.LENGTH_SHORT)
					.show();
				}
			});
		}
		loading = true;
		// Captured so that each callback can check whether a newer request has been made since.
		final int thisRequest = ++request;
		new MovieApi(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (thisRequest != request)
					return;
				loading = false;
				if (pageNumber == 0) {
					hideProgress();
				}
				try {
					int success = response.getInt("success");
					if (success == 1) {
						JSONArray jsAvFilms = null;
						// For type id "5" the array key depends on order: "phimle" reads "movie",
						// any other order reads "serie".
						if(typeItem.id.equals("5")){
							if(order.equals("phimle")){
								jsAvFilms = response.getJSONArray("movie");
							}else{
								jsAvFilms = response.getJSONArray("serie");
							}
						}else{
						jsAvFilms = response.getJSONArray("phim");
						}
						// A full first page at once requests page 1 so the list fills: page 0
						// returns 10 films, page becomes 1 and loadFilms(1) runs; that reply does
						// not chain again, because page is then 1.
						if (jsAvFilms.length() < 10)
							hasMore = false;
						else {
							hasMore = true;
							if(page<=0){
								loadFilms(++page);
							}
						}
						int ifilm = 0;
						while (ifilm < jsAvFilms.length()) {
							JSONObject jsFilm = jsAvFilms.getJSONObject(ifilm);
							// Each film is parsed in its own try, so one missing a required field
							// is skipped and the rest are kept; filmFeatures alone is optional.
							try {
								FilmItem film = new FilmItem();
								film.filmId = jsFilm.getString("filmID");
								film.actors = jsFilm.getString("filmActors");
								film.country = jsFilm.getString("filmCountry");
								try {
									film.features = jsFilm
											.getJSONArray("filmFeatures").toString();
								} catch (Exception e) {
									e.printStackTrace();
								}

								film.imdb = jsFilm.getString("filmIMDB");
								film.name = jsFilm.getString("filmName");
								film.thumb = jsFilm.getString("filmThumb");
								films.add(film);

							} catch (Exception e) {
								e.printStackTrace();
							}
							ifilm++;
						}

						// The adapter is updated on the UI thread, and the not-found text appears
						// only when the whole list is still empty.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(films.size()==0)
									notFoundText.setVisibility(View.VISIBLE);
								filmAdapter.updateFilms(films);
							}
						});
					} else {
						// Any success value other than 1 shows the server's errorMessage instead
						// of adding films.
						String errMes = response.getString("errorMessage");
						Toast.makeText(TabletListFilmOfTabActivity.this, errMes,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				super.onFailure(arg0, arg1);
				if (thisRequest != request)
					return;
				// For example, a failure on page 3 sets page to 2, so the next swipe's ++page
				// requests 3 again.
				loading = false;
				// The failed page is asked for again on the next swipe.
				page = pageNumber - 1;
				if (pageNumber == 0) {
					hideProgress();
				}
				if (films.size() == 0) {
					notFoundText.setVisibility(View.VISIBLE);
				}
			};

			// A failure without a JSON body, such as a lost connection, takes the same path.
			@Override
			public void onFailure(Throwable arg0, String content) {
				onFailure(arg0, (JSONObject) null);
			}
		}).loadFilteredFilms(settings.getAccessToken(),
				settings.getExpire(), keyword, typeItem.id, order,
				"", "", "", "", String.valueOf(pageNumber), "", "");
	}

	/**
	 * Posted to the UI thread because it is called from network callbacks.
	 */
	void hideProgress() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						loadingBar.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Records where each touch starts and, on release, treats a mostly horizontal leftward
	 * movement as a request for the next page. Every event is then passed to a GestureDetector
	 * whose callbacks keep the default behaviour, and its result is returned.
	 */
	final class GestureTouchListener extends
	GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		GestureDetector gd;
		Context context;
		Handler handler = new Handler();

		public GestureTouchListener(Context context) {
			gd = new GestureDetector(context, this);
			this.context = context;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {

			return super.onSingleTapConfirmed(event);
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();

				break;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();
				float upY = event.getY();

				float deltaX = downX - upX;
				float deltaY = downY - upY;
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// swipe to the left loads the next page near the end of the list
					if (downX - upX > 0) {
						
						try{
							// Positions are columns of two films: with 20 films the threshold is
							// 9, so loading starts once the tenth and last column is visible; with
							// 21 films it starts one column before the last.
							if (filmList.getLastVisiblePosition() >= films
									.size() / 2 - 1
									&& !loading && hasMore) {
								loadFilms(++page);
							}
						}catch (Exception e) {
						}
					}

					if (downX - upX < 0) {
					}
				} else {
					if (downY - upY > 0) {
					}
					if (downY - upY < 0) {
					}
				}
				break;
			}
			return gd.onTouchEvent(event);

		}

	}

	@Override
	protected void onResume() {
		if (sourceActivity.equals("search")) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("UPDATE_TABLET_SEARCH");
			this.registerReceiver(searchReceiver, intentFilter);
		}
		super.onResume();
	}

	/**
	 * Unregistering a receiver that was never registered throws, which happens when the source
	 * screen is not "search"; the try keeps that from stopping onDestroy.
	 */
	@Override
	protected void onDestroy() {
		try {
			this.unregisterReceiver(searchReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
