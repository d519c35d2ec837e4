/*
 * Shows one tab of top films, either movies or series, picked by the "tab" intent extra. On first
 * use it fetches both lists on a background thread through MovieApi with the stored session token,
 * parses the JSON into two static lists and then copies the chosen list into displayedFilms, which
 * the adapter renders. Because the lists are static, a later instance of either tab reuses them
 * without another request. Tapping a row opens the detail screen with that film's id.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.td.api.JsonTextResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.FilmInfo;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.TopFilmAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabletTopFilmTabActivity extends Activity {

	PrefsStore sessionManager;
	int selectedTab = 0;
	ProgressBar progressBar;
	ListView listView;
	TopFilmAdapter listAdapter;
	/**
	 * Static, so both lists are shared by every instance and outlive the activity; onCreate treats
	 * a non-empty list as a cache, and loadFilms refills both at once.
	 */
	final static ArrayList<FilmInfo> movieList = new ArrayList<FilmInfo>();
	final static ArrayList<FilmInfo> serieList = new ArrayList<FilmInfo>();
	ArrayList<FilmInfo> displayedFilms = new ArrayList<FilmInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topfilmtab);

		sessionManager = new PrefsStore(this);
		// 1 selects movies and 2 series, defaulting to 1; any other value matches no case in
		// showFilms and leaves the list empty.
		selectedTab = getIntent().getIntExtra("tab", 1);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.list);

		progressBar.setVisibility(View.GONE);
		listAdapter = new TopFilmAdapter(this, displayedFilms);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// pos indexes displayedFilms, the same list the adapter draws, so the tapped row
				// and the film always match.
				FilmInfo selectedFilm = displayedFilms.get(pos);
				Intent i = new Intent(TabletTopFilmTabActivity.this, TabletFilmDetailActivity.class);
				i.putExtra("film_id", selectedFilm.getId());
				startActivity(i);
			}

		});

		if ((movieList.size() > 0 && selectedTab == 1) || (serieList.size() > 0 && selectedTab == 2)) {
			showFilms();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// The request runs off the UI thread; every view change it causes is posted back with
			// runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadFilms();
				}

			}).start();
		}
	}

	final void loadFilms() {
		MovieApi api = new MovieApi(new JsonTextResponseHandler() {

			@Override
			public void onError(Throwable error) {
				super.onError(error);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}

				});
			}

			@Override
			public void onJsonResult(JSONObject json) {
				// The spinner is hidden whatever the response holds, before any of the checks
				// below.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}

				});

				if (json == null) return;

				try {
					int s = json.getInt("success");
					// Only success == 1 goes on; otherwise the cached lists keep their old
					// contents.
					if (s != 1) return;

					// Both lists are cleared before parsing so a reload replaces entries and does
					// not append duplicates.
					movieList.clear();
					serieList.clear();

					// movie
					try {
						// Each array is parsed in its own try, so a missing "movie" array still
						// lets series load; a bad entry stops its array there and keeps the
						// entries added before it.
						JSONArray movies = json.getJSONArray("movie");
						for (int i = 0; i < movies.length(); i++) {
							JSONObject jo = movies.getJSONObject(i);
							FilmInfo film = new FilmInfo();
							film.setName(jo.getString("filmName"));
							film.setId(jo.getString("filmID"));
							movieList.add(film);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// serie
					try {
						JSONArray series = json.getJSONArray("serie");
						for (int i = 0; i < series.length(); i++) {
							JSONObject jo = series.getJSONObject(i);
							FilmInfo film = new FilmInfo();
							film.setName(jo.getString("filmName"));
							film.setId(jo.getString("filmID"));
							serieList.add(film);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// showFilms changes the adapter's data, so it must run on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showFilms();
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// The call needs the access token and expiry saved in preferences by an earlier login.
		api.loadTopFilms(sessionManager.getAccessToken(), sessionManager.getExpire());
	}

	final void showFilms() {
		// The list is cleared and refilled, not replaced, because the adapter holds this exact
		// list instance.
		displayedFilms.clear();
		switch (selectedTab) {
		case 1:
			displayedFilms.addAll(movieList);
			break;
		case 2:
			displayedFilms.addAll(serieList);
			break;
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
