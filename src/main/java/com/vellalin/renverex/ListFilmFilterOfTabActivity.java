/*
 * Loads a horizontal list of films in pages from MovieApi, sorted by the "order" extra and
 * filtered by the filter request saved in PrefsStore. Page 0 loads in onCreate. Later pages load
 * when a leftward swipe ends while the last film is visible, no request is pending, and the
 * previous reply was a full page. Each reply adds its films to the shared films list, which the
 * adapter displays, and tapping a film opens FilmDetailActivity. An "UPDATE_FILTER" broadcast
 * clears the list and reloads from page 0.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.view.HorzListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.FilmItem;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.FilmAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFilmFilterOfTabActivity extends Activity {

	HorzListView filmListView;
	FilmAdapter filmAdapter;

	PrefsStore settings;
	TextView emptyText;
	ProgressBar loadingBar;

	/**
	 * Index of the last page asked for; a swipe raises it by one before loading, and a failed load
	 * lowers it again.
	 */
	int page = 0;
	/** Counts requests, so that a reply to one made before the latest filter change is dropped. */
	int request = 0;
	/**
	 * True while a request is pending, so swipes cannot start a second one.
	 */
	Boolean loading = false;
	/**
	 * Becomes false once a reply holds fewer than 10 films, which stops further paging.
	 */
	Boolean hasMore = true;

	float downX = 0, downY = 0;

	String order = "update";

	ArrayList<FilmItem> films = new ArrayList<FilmItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_film_item_tabhost);

		settings = new PrefsStore(this);

		filmListView = (HorzListView) findViewById(R.id.horz_list_view);
		filmListView.setVisibility(View.VISIBLE);

		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingBar.setVisibility(View.GONE);

		emptyText = (TextView) findViewById(R.id.tv_notfound);
		emptyText.setVisibility(View.GONE);

		// Both values scale with screen height; a height of 1920 gives 1920/80 = 24, a side
		// padding of 60 and an item spacing of 72.
		int sidePadding = (int) (2.5f * (AppUtils.getScreenHeight(this) / 80));

		filmListView.setPadding(sidePadding, 0, sidePadding, 0);

		filmListView.setSpacing(3 * (AppUtils.getScreenHeight(this) / 80));

		try {
			// A missing or empty "order" extra falls back to "update".
			order = this.getIntent().getStringExtra("order");

			if (order == null || order.equals("")) {
				order = "update";
			}
		} catch (Exception e) {
			order = "update";
		}

		filmAdapter = new FilmAdapter(this, films, ImageLoader.getInstance());

		filmListView.setAdapter(filmAdapter);

		filmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String message = "on click item pos " + arg2;
				Intent intent = new Intent(ListFilmFilterOfTabActivity.this,
						FilmDetailActivity.class);
				// The click position is used directly as an index into films, so the adapter must
				// show films in the same order.
				intent.putExtra("film_id", films.get(arg2).filmId);
				startActivity(intent);
				ListFilmFilterOfTabActivity.this
						.overridePendingTransition(R.anim.zoom_in,
								R.anim.zoom_out);
			}

		});

		filmListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					String message = "= " + downY;

					break;
				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					float upY = event.getY();
					// a horizontal swipe to the left at the end of the list loads the next page
					if (Math.abs(downX - upX) > Math.abs(downY - upY)) {
						if (downX > upX) {
							try {
								if (filmListView.getLastVisiblePosition() >= films
										.size() - 1
										&& !loading
										&& hasMore) {
									page++;
									loadPage(page);
								}
							} catch (Exception e) {
								break;
							}
						}
					}

					break;

				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// reports item clicks.
				return false;
			}
		});

		loadPage(page);

	}

	void loadPage(final int pagenum) {
		// Page 0 shows the full-screen spinner; later pages only show a short toast while the list
		// stays visible.
		if (pagenum == 0) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							emptyText.setVisibility(View.GONE);
							loadingBar.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		} else {
			final String message = getString(R.string.danglaythemdulieu);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ListFilmFilterOfTabActivity.this, message,
							Toast.LENGTH_SHORT).show();

				}
			});
		}

		loading = true;
		// Each call takes a new request number, and its callbacks compare it with the current one
		// before touching state.
		final int thisRequest = ++request;
		MovieApi netApi = new MovieApi(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(final JSONObject response) {
				if (thisRequest != request)
					return;
				loading = false;
				if (pagenum == 0) {
					hideLoading();
				}
				try {
					int success = response.getInt("success");
					if (success == 1) {
						JSONArray filmArr = response.getJSONArray("phim");
						// Fewer than 10 films is taken to mean this was the last page.
						if (filmArr.length() < 10) {
							hasMore = false;
						} else
							hasMore = true;

						for (int i = 0; i < filmArr.length(); i++) {
							JSONObject filmObj = filmArr.getJSONObject(i);
							// A film missing any required field is skipped, while a missing
							// "filmFeatures" only leaves features unset and the film is still
							// kept.
							try {
								FilmItem filmItem = new FilmItem();
								filmItem.filmId = filmObj.getString("filmID");
								filmItem.actors = filmObj
										.getString("filmActors");
								filmItem.country = filmObj
										.getString("filmCountry");
								try {
									filmItem.features = filmObj.getJSONArray(
											"filmFeatures").toString();
								} catch (Exception e) {
									e.printStackTrace();
								}

								filmItem.imdb = filmObj.getString("filmIMDB");
								filmItem.name = filmObj.getString("filmName");
								filmItem.thumb = filmObj.getString("filmThumb");

								films.add(filmItem);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// set Adapter
						runOnUiThread(new Runnable() {
							public void run() {
								if (films.size() == 0) {
									emptyText.setVisibility(View.VISIBLE);
								}

								// The adapter is given the same films list it already holds, now
								// with the new page appended.
								filmAdapter.setFilms(films);
							}
						});

						String message = "List film: " + filmArr.toString();
					} else {
						final String errorMessage = response
								.getString("errorMessage");
						Toast.makeText(ListFilmFilterOfTabActivity.this,
								errorMessage, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				if (thisRequest != request)
					return;
				loading = false;
				// The failed page is asked for again on the next swipe.
				page = pagenum - 1;
				if (pagenum == 0) {
					hideLoading();
				}
				if (films.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
				}
			}

			// A failure without a JSON body, such as a lost connection, takes the same path.
			@Override
			public void onFailure(Throwable e, String content) {
				onFailure(e, (JSONObject) null);
			}
		});

		// The page number is sent as a string together with the token, its expiry, the saved
		// filter request and the sort order.
		netApi.loadFilmList(settings.getAccessToken(), settings.getExpire(),
				settings.getFilmFilterRequest(), order, String.valueOf(pagenum));
	}

	void hideLoading() {
		try {
			this.runOnUiThread(new Runnable() {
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

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_FILTER");

		// The receiver is registered in onResume and unregistered in onDestroy.
		registerReceiver(filterReceiver, intentFilter);
	}

	BroadcastReceiver filterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_FILTER")) {
				// Clearing the list and then loading page 0 takes a new request number, so replies
				// to older requests are dropped, and the list scrolls back to the start.
				page = 0;
				films.clear();
				filmAdapter.notifyDataSetChanged();
				loadPage(page);
				filmListView.scrollTo(0, 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// This unregisters the receiver that onResume registered.
		unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

}
