/*
 * Loads one film list page by page from MovieApi and shows it in a horizontal list whose cells
 * each hold two films. Each request uses the stored access token, expiry and film filter request,
 * plus the order taken from the intent. Page 0 loads in onCreate behind a progress bar and, when
 * it comes back full, triggers page 1 at once; later pages load when a leftward swipe ends near
 * the last cell. page, loading, hasMore, request and films are shared by the touch handler, the
 * response callbacks and the filter broadcast, which clears everything and starts again from page
 * 0. A tap opens the detail screen for the film under the touch-down point.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.view.HorzListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.FilmItem;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.TabletFilmAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabletListFilmFilterOfTabActivity extends Activity {
	PrefsStore session;
	HorzListView listView;
	TabletFilmAdapter adapter;
	ProgressBar progressBar;
	TextView emptyView;
	TouchHandler touchHandler;
	/**
	 * Last page asked for; a failed request moves it back one so the same page is asked for again.
	 */
	int page = 0;
	/** Counts requests, so that a reply to one made before the latest filter change is dropped. */
	int request = 0;
	/** Set once the filter receiver is registered, so that a later resume does not add it again. */
	boolean filterRegistered = false;

	/**
	 * loading blocks swipe loads while a request is out; hasMore turns false once a page brings
	 * fewer than 10 films.
	 */
	Boolean loading = false,
			hasMore = true;
	/**
	 * Touch-down point, written by TouchHandler on each ACTION_DOWN and read both by its ACTION_UP
	 * branch and by the item click to tell which film of a cell was hit.
	 */
	float downX = 0, downY = 0;
	/**
	 * Index into films of the film currently tinted after a tap, or -1 when none is.
	 */
	int clickedIndex = -1;
	String order = "update";
	/**
	 * Every loaded film in load order, handed to the adapter through updateFilms; films 2n and
	 * 2n+1 share list cell n.
	 */
	ArrayList<FilmItem> films = new ArrayList<FilmItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_item_tabhost);

		session = new PrefsStore(this);
		listView = (HorzListView) findViewById(R.id.horz_list_view);
		listView.setVisibility(View.VISIBLE);
		touchHandler = new TouchHandler(this);
		listView.setOnTouchListener(touchHandler);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		emptyView = (TextView) findViewById(R.id.tv_notfound);
		emptyView.setVisibility(View.GONE);

		// Spacing scales with screen height: at a height of 800, spaceUnit is 800/77 = 10, so each
		// side is padded 25 and cells are spaced 30.
		int spaceUnit = AppUtils.getScreenHeight(this) / 77;
		int padSpace = (int) (spaceUnit * 2.5f);
		listView.setPadding(padSpace, 0, padSpace, 0);
		listView.setSpacing((int) (spaceUnit * 3.0f));

		try {
			// A missing or empty order falls back to update.
			order = this.getIntent().getStringExtra("order");
			if (order == null || order.equals(""))
				order = "update";
		} catch (Exception ex) {
			order = "update";
		}

		adapter = new TabletFilmAdapter(this, films,
				ImageLoader.getInstance());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell's bounds and the touch-down point, moved by the list's scroll, in the
				// same coordinates.
				int[] location_right = { view.getLeft(), view.getTop() };
				int rectangle_x = (int) downX + listView.getScrollX();
				int rectangle_y = (int) downY + listView.getScrollY();
				boolean isClickRight = false;
				// The second film of the pair is chosen when the touch-down point falls in the
				// lower half of the tapped cell, and the cell holds a second film.
				if ((rectangle_x >= location_right[0])
						&& rectangle_x <= (location_right[0] + view.getWidth())
						&& (rectangle_y >= location_right[1] + view.getHeight() / 2)
						&& rectangle_y <= (location_right[1] + view.getHeight())
						&& position * 2 + 1 < films.size()) {
					// For position 3 the pair is films 6 and 7; a lower-half tap picks 7 only if
					// films.size() is at least 8, so the single film in the last cell of an
					// odd-length list is always reached as position*2.
					isClickRight = true;
				}

				// each list cell shows two films
				if (isClickRight)
					clickedIndex = position * 2 + 1;
				else
					clickedIndex = position * 2;

				if (clickedIndex >= 0) {
					adapter.getImageView(clickedIndex).setColorFilter(
							Color.parseColor("#30000000"));
					Intent i = new Intent(TabletListFilmFilterOfTabActivity.this, TabletFilmDetailActivity.class);
					i.putExtra("film_id", films.get(clickedIndex).filmId);
					startActivity(i);
					try {
						// The dark tint stays for 500 ms, then it is cleared from the film tapped
						// and clickedIndex returns to -1.
						final int tapped = clickedIndex;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								adapter.getImageView(tapped)
										.clearColorFilter();
								clickedIndex = -1;
							}
						}, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		loadPage(page);
	}

	/**
	 * Requests page pageNum. For page 0 it hides the empty view and shows the progress bar; later
	 * pages show a short toast instead. Each call sets loading and takes a new request number, so
	 * a reply is handled only if no later loadPage call has been made since, including the page-1
	 * call made from the page-0 reply.
	 */
	final void loadPage(final int pageNum) {
		if (pageNum == 0) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							emptyView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
						}
					}
				});

			} catch (Exception ex) {
			}
		} else {
			final String mess = this.getString(R.string.danglaythemdulieu);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TabletListFilmFilterOfTabActivity.this, mess,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		loading = true;
		final int thisRequest = ++request;
		MovieApi api = new MovieApi(new JsonHttpResponseHandler() {

			public final void onSuccess(JSONObject resp) {
				if (thisRequest != request)
					return;
				loading = false;
				if (pageNum == 0) {
					hideProgress();
				}
				try {
					int status = resp.getInt("success");
					if (status == 1) {
						JSONArray arr = resp.getJSONArray("phim");
						// A page of fewer than 10 films is taken as the last: with 7 films hasMore
						// turns false and swipes stop loading.
						if (arr.length() < 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						// After a full page 0, page 1 is asked for at once, before page 0's films
						// are added below; its new request number makes any other reply still
						// pending stale.
						if (hasMore && page <= 0) {
							page = page + 1;
							loadPage(page);
						}
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							FilmItem item = null;
							// A film missing any required field is skipped with its stack trace
							// printed; a missing filmFeatures alone leaves features unset and
							// still keeps the film.
							try {
								item = new FilmItem();
								item.filmId = obj.getString("filmID");
								item.actors = obj.getString("filmActors");
								item.country = obj.getString("filmCountry");
								try {
									item.features = obj.getJSONArray(
											"filmFeatures").toString();
								} catch (Exception ee) {
									ee.printStackTrace();
								}
								item.imdb = obj.getString("filmIMDB");
								item.name = obj.getString("filmName");
								item.thumb = obj.getString("filmThumb");
								films.add(item);
							} catch (Exception err) {
								err.printStackTrace();
							}
						}
						// The list is redrawn on the UI thread, and the empty view appears only
						// when no film at all has loaded after this page.
						TabletListFilmFilterOfTabActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (films.size() == 0)
									emptyView.setVisibility(View.VISIBLE);
								adapter.updateFilms(films);
							}
						});
						
					} else {
						// When success is not 1, the response's errorMessage is shown as a long
						// toast and no film is added.
						String errorMessage = resp.getString("errorMessage");
						Toast.makeText(TabletListFilmFilterOfTabActivity.this,
								errorMessage, Toast.LENGTH_LONG).show();
					}
				} catch (Exception err) {
					err.printStackTrace();
				}

			}

			// A stale failure is ignored just like a stale success. Otherwise a failed page 3 sets
			// page to 2, and the next qualifying swipe raises it back to 3; a failed page 0 leaves
			// page at -1, so the next swipe asks for page 0.
			public final void onFailure(Throwable e, org.json.JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				if (thisRequest != request)
					return;
				loading = false;
				// The failed page is asked for again on the next swipe.
				page = pageNum - 1;
				if (pageNum == 0)
					hideProgress();
				
				// On a failed request the empty view is shown when no film has loaded.
				if (films.size() == 0)
					emptyView.setVisibility(View.VISIBLE);
			}

			// A failure without a JSON body, such as a lost connection, takes the same path.
			@Override
			public final void onFailure(Throwable e, String content) {
				onFailure(e, (org.json.JSONObject) null);
			}
		});
		api.loadFilmList(session.getAccessToken(),
				session.getExpire(), session.getFilmFilterRequest(), order, String.valueOf(pageNum));
	}

	/**
	 * Hides the progress bar on the UI thread; it is called only for page 0 replies, matching
	 * where loadPage showed it.
	 */
	final void hideProgress() {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progressBar.setVisibility(View.GONE);
					} catch (Exception ex) {
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onDestroy; the flag keeps it to one
		// registration however often the activity resumes.
		if (!filterRegistered) {
			registerReceiver(filterReceiver, new IntentFilter(
					"UPDATE_TABLET_FILTER"));
			filterRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

	/**
	 * An UPDATE_TABLET_FILTER broadcast restarts the list. page and films are reset and the
	 * adapter notified so old cells vanish at once. loadPage(0) then takes a new request number,
	 * so replies made under the old filter are dropped, and the list scrolls back to its start.
	 */
	BroadcastReceiver filterReceiver = new BroadcastReceiver() {
		public final void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("UPDATE_TABLET_FILTER")) {
				page = 0;
				films.clear();
				adapter.notifyDataSetChanged();
				loadPage(0);
				listView.scrollTo(0, 0);
			}
		}
	};

	Handler handler = new Handler();

	/**
	 * Watches raw touches on the list. It records the touch-down point and, on touch-up, may load
	 * the next page, then hands every event to its GestureDetector and returns that result;
	 * onFling and onSingleTapConfirmed just defer to the default listener.
	 */
	final class TouchHandler extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {
		GestureDetector gestureDetector;
		Context context;

		public TouchHandler(Context context) {
			this(context, (byte) 0);
		}

		Handler handler = new Handler();

		private TouchHandler(Context context, byte unused) {
			this.gestureDetector = new GestureDetector(context, this);
			this.context = context;
		}

		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float vX, float vY) {
			return super.onFling(e1, e2, vX, vY);
		}

		public final boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				float eventUpX = event.getX();
				float eventUpY = event.getY();
				// A gesture counts as horizontal when it moved farther in x than in y; only a
				// leftward one, with the down point right of the up point, asks for more.
				boolean isSwipeHorizontal = Math.abs(downX - eventUpX) > Math
						.abs(downY - eventUpY) ? true : false;
				if (isSwipeHorizontal) {
					if (downX > eventUpX) {// load next page
						try {
							// The load starts only when the last visible cell index is at least
							// films.size()/2 - 1: with 20 films in 10 cells that is cell 9, the
							// last one. It also needs no request in flight and hasMore still true.
							if (listView.getLastVisiblePosition() >= (films
									.size() / 2)-1) {
								if (!loading && hasMore) {
									page += 1;
									loadPage(page);
								}
							}
						} catch (Exception ex) {
						}
					}
				}
				break;
			}
			}
			return gestureDetector.onTouchEvent(event);
		}
	}
}
