/*
 * Shows a horizontally scrolling list of films fetched page by page through MovieApi, filtered by
 * a category, sort order and keyword read from the launching intent. onCreate reads those extras
 * with fallbacks, connects the adapter and listeners, and requests page 0. Each reply to loadFilms
 * appends parsed FilmItem entries to the shared films list that the adapter shows. A left swipe
 * that ends with the last row visible asks for the next page, guarded by isLoading and hasMore.
 * When started with activity "search", a receiver registered in onResume swaps in a new keyword
 * and restarts from page 0.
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
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.vellalin.renverex.adapter.FilmAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFilmOfTabActivity extends Activity {

	FilmAdapter filmAdapter;

	HorzListView filmListView;
	ProgressBar loadingBar;
	TextView notFoundText;

	PrefsStore appConfig;

	String keyword = "";
	/**
	 * Index of the last page requested; the swipe handler raises it and a failed request lowers it
	 * again.
	 */
	int page = 0;
	/** Counts requests, so that a reply to one made before the latest keyword is dropped. */
	int request = 0;

	/**
	 * Set in loadFilms and cleared only when the latest request answers, so a swipe during a load
	 * sends nothing.
	 */
	Boolean isLoading = false;
	/**
	 * Becomes false once a page returns fewer than 10 films, which stops further swipe loads.
	 */
	Boolean hasMore = true;

	/**
	 * Recorded on ACTION_DOWN and compared with the ACTION_UP position to detect the swipe.
	 */
	float touchStartX = 0, touchStartY = 0;

	TypeItem typeItem;
	String sortOrder = "update";

	/**
	 * Shared by the adapter, the reply handler that appends to it and the receiver that clears it.
	 */
	ArrayList<FilmItem> films = new ArrayList<FilmItem>();

	BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("UPDATE_SEARCH")) {
				String key = intent.getStringExtra("keyword");
				// Empty keywords and the one already shown are ignored, so a repeated broadcast
				// does not reset the list.
				if (key != null && !key.equals("") && !key.equals(keyword)) {
					keyword = key;
					page = 0;
					// The list is emptied and the adapter told before the new request, so old
					// films vanish at once; the raised request counter drops any reply still on
					// its way.
					films.clear();
					filmAdapter.notifyDataSetChanged();
					loadFilms(page);
					filmListView.scrollTo(0, 0);
				}
			}
		}
	};

	String callerActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_item_tabhost);

		appConfig = new PrefsStore(this);

		filmListView = (HorzListView) findViewById(R.id.horz_list_view);
		filmListView.setVisibility(View.VISIBLE);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingBar.setVisibility(View.GONE);
		notFoundText = (TextView) findViewById(R.id.tv_notfound);
		notFoundText.setVisibility(View.GONE);
		// spacing unit derived from the screen size
		int lOfSpace = AppUtils.getScreenHeight(this) / 77;
		// For a screen 770 pixels high, lOfSpace is 10, so each side gets 25 pixels of padding and
		// items are 30 apart.
		int padLeft = (int) (lOfSpace * 2.5f);
		filmListView.setPadding(padLeft, 0, padLeft, 0);
		filmListView.setSpacing(lOfSpace * 3);
		try {
			typeItem = (TypeItem) getIntent().getParcelableExtra("typeItem");
			if (typeItem == null) {
				// Fallback category used when the extra is absent or cannot be read.
				typeItem = new TypeItem("", "Toàn bộ");
			}
		} catch (Exception e) {
			typeItem = new TypeItem("", "Toàn bộ");
		}
		try {
			sortOrder = getIntent().getStringExtra("order");
			if (sortOrder == null || sortOrder.equals("")) {
				sortOrder = "update";
			}
		} catch (Exception e) {
			sortOrder = "update";
		}
		try {
			keyword = getIntent().getStringExtra("keyword");
			if (keyword == null) {
				keyword = "";
			}
		} catch (Exception e) {
			keyword = "";
		}
		try {
			callerActivity = getIntent().getStringExtra("activity");
			if (callerActivity == null) {
				callerActivity = "";
			}
		} catch (Exception e) {
			callerActivity = "";
		}
		filmAdapter = new FilmAdapter(this, films, ImageLoader.getInstance());
		filmListView.setAdapter(filmAdapter);
		filmListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent i = new Intent(ListFilmOfTabActivity.this, FilmDetailActivity.class);
				i.putExtra("film_id", films.get(position).filmId);
				startActivity(i);
			}
		});
		// a horizontal swipe to the left at the end of the list loads the next page
		filmListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						touchStartX = event.getX();
						touchStartY = event.getY();
						break;
					}
					case MotionEvent.ACTION_UP: {
						float x2 = event.getX();
						float y2 = event.getY();
						// The gesture counts as horizontal only when x moved more than y; down at
						// (300,100) and up at (120,130) gives 180 against 30, and since 300 > 120
						// it is a left swipe.
						if (Math.abs(touchStartX - x2) > Math.abs(touchStartY - y2)) {
							if (touchStartX > x2) {
								try {
									// With an empty list the right side is -1, so any visible
									// position passes.
									if (filmListView.getLastVisiblePosition() >= films.size() - 1) {
										if (!isLoading && hasMore) {
											page++;
											loadFilms(page);
										}
									}
								} catch (Exception e) {

								}
							}
						}
						break;
					}

					default:
						break;
				}
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
		loadFilms(page);
	}

	/**
	 * Page 0 shows the progress bar and later pages show a toast; category "5" returns here for
	 * any page after 0 without sending anything. Otherwise it marks a load in progress, tags the
	 * request with a new number and sends it.
	 */
	final void loadFilms(final int pageIndex) {
		if (pageIndex == 0) {
			// firstload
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
			// load more
			if (typeItem.id.equals("5")) {
				return;
			}
			final String string = getString(R.string.danglaythemdulieu);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(ListFilmOfTabActivity.this, string, Toast.LENGTH_SHORT).show();
				}
			});
		}
		isLoading = true;
		// The handlers compare this number with the field, so only the newest request may change
		// state.
		final int thisRequest = ++request;
		MovieApi movieapi = new MovieApi(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (thisRequest != request)
					return;
				isLoading = false;
				if (pageIndex == 0) {
					hideProgress();
				}
				try {
					if (response.getInt("success") == 1) {
						JSONArray phims;
						// Category "5" replies hold the films under "movie" when the order is
						// "phimle" and under "serie" otherwise; every other category uses "phim".
						if (typeItem.id.equals("5")) {
							if (sortOrder.equals("phimle")) {
								phims = response.getJSONArray("movie");
							} else {
								phims = response.getJSONArray("serie");
							}
						} else {
							phims = response.getJSONArray("phim");
						}
						// A short page is taken as the last one: 7 entries set hasMore to false,
						// 10 leave it true.
						if (phims.length() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						for (int i = 0; i < phims.length(); i++) {
							JSONObject temp = phims.getJSONObject(i);
							// A film missing a required field is skipped alone; filmFeatures is
							// optional and left unset if absent.
							try {
								FilmItem film = new FilmItem();
								film.filmId = temp.getString("filmID");
								film.actors = temp.getString("filmActors");
								film.country = temp.getString("filmCountry");
								try {
									film.features = temp.getJSONArray("filmFeatures").toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
								film.imdb = temp.getString("filmIMDB");
								film.name = temp.getString("filmName");
								film.thumb = temp.getString("filmThumb");
								films.add(film);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The not-found text appears only when no film has been loaded at
								// all.
								if (films.size() == 0) {
									notFoundText.setVisibility(View.VISIBLE);
								}
								filmAdapter.setFilms(films);
							}
						});
					} else {
						String error = response.getString("errorMessage");
						Toast.makeText(ListFilmOfTabActivity.this, error, Toast.LENGTH_LONG)
								.show();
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
				// Failures also release the guard, so a later swipe can retry.
				isLoading = false;
				// The failed page is asked for again on the next swipe.
				page = pageIndex - 1;
				if (pageIndex == 0) {
					hideProgress();
				}
				// An empty list here means the first page failed, so the user sees the not-found
				// text instead of a blank screen.
				if (films.size() == 0) {
					notFoundText.setVisibility(View.VISIBLE);
				}
			}

			// A failure without a JSON body, such as a lost connection, takes the same path.
			@Override
			public void onFailure(Throwable e, String content) {
				onFailure(e, (JSONObject) null);
			}
		});
		// The page index is sent as a string; the empty arguments are filters this screen does not
		// set.
		movieapi.loadFilteredFilms(appConfig.getAccessToken(), appConfig.getExpire(), keyword, typeItem.id, sortOrder, "", "", "", "", String.valueOf(pageIndex), "", "");
	}

	final void hideProgress() {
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

	@Override
	protected void onResume() {
		// Registration happens only for screens opened from search.
		if (callerActivity.equals("search")) {
			IntentFilter f = new IntentFilter();
			f.addAction("UPDATE_SEARCH");
			registerReceiver(searchReceiver, f);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// The exception thrown when the receiver was never registered is caught here, so
			// screens not opened from search close normally.
			unregisterReceiver(searchReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
