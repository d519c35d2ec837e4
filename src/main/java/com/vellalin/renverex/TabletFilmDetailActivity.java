/*
 * Loads one film's details and its comments from MovieApi and shows them on a tablet screen, then
 * starts DefaultPlayerActivity for the chosen episode. onCreate wires the views and requests page
 * 0. The success callback in loadFilm fills films, the parallel episodeNames and episodeIds lists,
 * and comments on page 0, and only appends comments on later pages. It then calls bindFilm, which
 * copies films.get(0) into the info views and picks a default episode. loadingComments and
 * commentPage are shared by the footer button and the callbacks, so the footer asks for a new page
 * only while no request is marked in flight.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.FilmInfo;
import com.td.beans.ItemDetail;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.CommentAdapter;
import com.vellalin.renverex.adapter.EpisodeAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabletFilmDetailActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	TextView countryText;
	
	TextView genreText;
	
	TextView qualityText;
	
	TextView subtitleText;
	
	TextView soundText;
	
	TextView noCommentText;
	
	TextView contentText;
	
	ListView commentList;
	
	CommentAdapter commentAdapter;
	
	/**
	 * Set to the length of the last parsed epsList. Exactly 1 hides the episode button; 0 or more
	 * than 1 shows it.
	 */
	int episodeCount;

	Button loadMoreButton;
	
	PrefsStore settings;
	
	String filmId;
	
	TextView titleText;
	
	ImageView playImage;
	
	ImageView posterImage;
	
	ImageView playButton;
	
	ImageView filmPosterImage;
	
	Button backButton;
	
	ProgressBar progressBar;
	
	Button episodeButton;
	
	ListView episodeList;
	
	EpisodeAdapter episodeAdapter;
	
	/**
	 * Backs the episode list through EpisodeAdapter, so a row position indexes straight into this
	 * list and into episodeIds.
	 */
	ArrayList<String> episodeNames = new ArrayList<String>();
	
	/**
	 * Filled in step with episodeNames. Both adds happen only after both reads of an entry
	 * succeed, so the two lists keep the same length and order.
	 */
	ArrayList<String> episodeIds = new ArrayList<String>();
	
	/**
	 * Posters are cached on disk only, not in memory.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
	
	ViewGroup detailScreen;
	
	ViewGroup infoScroll;
	
	ViewGroup contentScroll;
	
	TextView dateText;
	
	TextView imdbText;
	
	TextView timeText;
	
	TextView directorText;
	
	TextView writerText;
	
	TextView actorText;
	
	/**
	 * Filled only by the page 0 response; bindFilm and playEpisode read index 0.
	 */
	ArrayList<FilmInfo> films = new ArrayList<FilmInfo>();
	
	/**
	 * Shared with commentAdapter, so each page's comments are appended here and the adapter is
	 * then told the data changed.
	 */
	ArrayList<ItemDetail> comments = new ArrayList<ItemDetail>();

	/**
	 * True from the moment a request is sent until its callback ends. The footer button checks it
	 * so taps cannot start overlapping page requests.
	 */
	boolean loadingComments = false;

	/**
	 * Page number of the last comment request; page 0 also carries the film data.
	 */
	int commentPage = 0;

	ProgressDialog progressDialog = null;
	
	/**
	 * Episode id
	 */
	String episodeId = "";

	String episodeTitle = "";

	/**
	 * Read from filmEpsTotal and passed to the player as "total"; it stays at its last value if
	 * that field fails to parse.
	 */
	int episodeTotal = 0;

	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_film_detail);
		overridePendingTransition(R.anim.flip_vertical_in,
				R.anim.flip_vertical_out);
		
		settings = new PrefsStore(this);
		filmId = getIntent().getStringExtra("film_id");
		
		playImage = (ImageView) findViewById(R.id.img_play);
		playButton = (ImageView) findViewById(R.id.btn_play);
		// The play image stays hidden until film data or the poster result arrives; the spinner
		// shows in the meantime.
		playImage.setVisibility(View.GONE);
		posterImage = (ImageView) findViewById(R.id.img_poster);
		posterImage.setVisibility(View.VISIBLE);
		filmPosterImage = (ImageView) findViewById(R.id.img_poster_phim);
		episodeButton = (Button) findViewById(R.id.btn_tap_phim);
		episodeButton.setVisibility(View.GONE);
		episodeList = (ListView) findViewById(R.id.listMore);
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.tv_title_detail);
		episodeAdapter = new EpisodeAdapter(this, episodeNames);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar_detail);
		progressBar.setVisibility(View.VISIBLE);
		detailScreen = (ViewGroup) findViewById(R.id.ll_deltail_screen);
		infoScroll = (ViewGroup) findViewById(R.id.crollView_info);
		contentScroll = (ViewGroup) findViewById(R.id.slContent);
		dateText = (TextView) findViewById(R.id.tv_date_detail);
		imdbText = (TextView) findViewById(R.id.tv_IMDb_info);
		timeText = (TextView) findViewById(R.id.tv_Time_info);
		directorText = (TextView) findViewById(R.id.tv_Producer_info);
		writerText = (TextView) findViewById(R.id.tv_Product_info);
		actorText = (TextView) findViewById(R.id.tv_Actor_info);
		countryText = (TextView) findViewById(R.id.tv_Contry_info);
		genreText = (TextView) findViewById(R.id.tv_FilmType_info);
		qualityText = (TextView) findViewById(R.id.tv_Quality_info);
		subtitleText = (TextView) findViewById(R.id.tv_Sub_info);
		soundText = (TextView) findViewById(R.id.tv_Sound_info);
		contentText = (TextView) findViewById(R.id.tvContent);
		commentList = (ListView) findViewById(R.id.listViewPt);
		commentAdapter = new CommentAdapter(this, comments);
		// The "load more" footer is built in code and added before setAdapter on commentList. It
		// stays hidden until a successful response shows it.
		loadMoreButton = new Button(this);
		loadMoreButton.setText("Lấy thêm");
		loadMoreButton.setTextColor(Color.WHITE);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		commentList.addFooterView(loadMoreButton);
		loadMoreButton.setVisibility(View.GONE);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page is advanced before the request is sent. The failure handler then
				// restores it with page - 1: commentPage 1 becomes 2, and if page 2 fails it goes
				// back to 1, so the next tap asks for 2 again.
				if (!loadingComments) {
					loadMoreButton.setText("Đang lấy thêm bình luận...");
					commentPage++;
					loadFilm(commentPage);
				}
			}
		});
		// Starts hidden and is hidden again by every click in onClick.
		noCommentText = (TextView) findViewById(R.id.tv_nocomment);
		noCommentText.setVisibility(View.GONE);

		playImage.setOnClickListener(this);
		episodeButton.setOnClickListener(this);
		episodeList.setAdapter(episodeAdapter);
		episodeList.setOnItemClickListener(this);
		commentList.setOnScrollListener(this);
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		commentList.setAdapter(commentAdapter);
		// The first request, page 0, fetches the film, its episodes and the first comments
		// together.
		loadFilm(commentPage);
	}
	
	/**
	 * Fills the detail views from the first parsed film. It runs after every successful page, so
	 * later comment pages re-apply the same film data.
	 */
	final void bindFilm() {
		// Nothing is bound when the response held no film, for example an empty "phim" array.
		if (films.size() == 0) {
			return;
		}
		
		// The spinner hides whether the poster loads or fails; on failure the play image is shown
		// so playback is still reachable.
		ImageLoader.getInstance().displayImage(films.get(0).poster, posterImage, imageOptions,
				new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedBitmap) {
				progressBar.setVisibility(View.GONE);						
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				playImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
		
		// Shows the play image and hides the spinner without waiting for the poster. The episode
		// button is hidden only when episodeCount is exactly 1, so a film with 0 episodes still
		// shows it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				playImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				
				if (episodeCount == 1) {
					episodeButton.setVisibility(View.GONE);
				}
				else {
					episodeButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// The thumbnail is requested only when its URL is non-empty; otherwise filmPosterImage
		// keeps what the layout gave it.
		if (!films.get(0).thumb.equals("")) {
			ImageLoader.getInstance().displayImage(films.get(0).thumb, filmPosterImage,
					imageOptions);
		}
		titleText.setText(films.get(0).name);
		String imdb = films.get(0).imdb;
		// An IMDb value of "0" or "" is shown as "N/A".
		if ((films.get(0).imdb.equals("0"))
				|| films.get(0).imdb.equals(null)
				|| films.get(0).imdb.equals("")) {
			imdbText.setText("N/A");
		} else
			imdbText.setText(films.get(0).imdb);
		// A duration of "0" or "" is shown as "N/A". Any other value is shown in the form
		// AppUtils.formatDuration returns.
		if ((films.get(0).duration.equals("0"))
				|| films.get(0).duration.equals(null)
				|| films.get(0).duration.equals("")) {
			timeText.setText("N/A");
		} else
			timeText.setText(AppUtils.formatDuration(films.get(0).duration));
		directorText.setText(films.get(0).directors);
		writerText.setText(films.get(0).writers);
		actorText.setText(films.get(0).actors);
		countryText.setText(films.get(0).country);
		genreText.setText(films.get(0).genres);
		qualityText.setText(films.get(0).qualities);
		subtitleText.setText(films.get(0).subtitles);
		soundText.setText(films.get(0).sound);
		// The first episode becomes the default selection, so playing without choosing from the
		// list plays episode one; a selection already made is kept. With no episodes, episodeId
		// keeps its earlier value.
		if (episodeIds.size() > 0 && episodeId.equals("")) {
			episodeId = episodeIds.get(0);
		}
		if (episodeNames.size() > 0 && episodeTitle.equals("")) {
			episodeTitle = episodeNames.get(0);
		}
		episodeButton.setText(episodeTitle);
	}
	
	final void loadFilm(final int page) {
		// Set before the request so a footer tap during the call is ignored; every callback path
		// clears it again.
		loadingComments = true;
		MovieApi api = new MovieApi(new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				loadingComments = false;
				// The failed page is asked for again on the next tap.
				commentPage = page - 1;
				showToast("Có lỗi khi tải dữ liệu phim. Xin thử lại");
				loadMoreButton.setText("Lấy thêm");
			}

			// A failure without a JSON body, such as a lost connection, takes the same path.
			@Override
			public void onFailure(Throwable error, String content) {
				onFailure(error, (JSONObject) null);
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				// The footer becomes visible on any successful HTTP response and is hidden again
				// below when a page comes back short.
				loadMoreButton.setVisibility(View.VISIBLE);
				loadMoreButton.setText("Lấy thêm");
				
				try {
					int success = response.getInt("success");
					
					if (success == 1) {
						// Page 0 parses the film array and the comments; any other page only
						// appends comments.
						if (page == 0) {
							JSONArray json_phim = response.getJSONArray("phim");
							

							// Each film is appended to films, and its episodes go into the same
							// two lists. episodeCount and contentText are overwritten on each
							// pass, so the last film sets them, while bindFilm and playEpisode use
							// the first.
							for (int i = 0; i < json_phim.length(); i++) {

								JSONObject filmJson = json_phim.getJSONObject(i);
								FilmInfo film = new FilmInfo();

								if (filmJson.has("filmThumb")) {
									film.thumb = filmJson.getString("filmThumb");
								}
								if (filmJson.has("filmPoster")) {
									film.poster = filmJson.getString("filmPoster");
								}
								if (filmJson.has("filmID")) {
									film.id = filmJson.getString("filmID");
								}
								if (filmJson.has("filmName")) {
									film.name = filmJson.getString("filmName");
								}
								if (filmJson.has("filmDirectors")) {
									film.directors = filmJson.getString("filmDirectors");
								}
								if (filmJson.has("filmWriters")) {
									film.writers = filmJson.getString("filmWriters");
								}
								if (filmJson.has("filmIMDB")) {
									film.imdb = filmJson.getString("filmIMDB");
								}
								if (filmJson.has("filmReleaseDate")) {
									film.releaseDate = filmJson.getString("filmReleaseDate");
								}
								if (filmJson.has("filmContentSumary")) {
									film.contentSummary = filmJson
											.getString("filmContentSumary");
								}
								if (filmJson.has("filmWarning")) {
									film.warning = filmJson.getString("filmWarning");
								}
								if (filmJson.has("filmDuration")) {
									film.duration = filmJson.getString("filmDuration");
								}
								if (filmJson.has("filmReleaseDateStr")) {
									film.releaseDateStr = filmJson
											.getString("filmReleaseDateStr");
								}
								if (filmJson.has("epsList")) {
									film.epsList = filmJson.getJSONArray("epsList")
											.toString();
								}
								if (filmJson.has("filmActors")) {
									film.actors = filmJson.getString("filmActors");
								}
								if (filmJson.has("filmFeatures")) {
									film.features = filmJson.getJSONArray("filmFeatures")
											.toString();
								}
								// A missing or unreadable filmSubtitles leaves film.subtitles at
								// its default, without failing the whole response.
								try {
									film.subtitles = filmJson.getString("filmSubtitles");
								} catch (Exception e) {

								}

								if (filmJson.has("filmQualities")) {
									film.qualities = filmJson.getString("filmQualities");
								}
								if (filmJson.has("filmGenres")) {
									film.genres = filmJson.getString("filmGenres");
								}
								if (filmJson.has("filmCountry")) {
									film.country = filmJson.getString("filmCountry");
								}
								if (filmJson.has("filmEpsTotal")) {
									try {
										episodeTotal = filmJson
												.getInt("filmEpsTotal");
									} catch (Exception es) {
										es.printStackTrace();
									}
								}

								// A film without epsList is read as having no episodes.
								JSONArray array = filmJson.has("epsList") ? filmJson.getJSONArray("epsList") : new JSONArray();
								

								// An entry missing "name" or "id" is skipped whole, so neither
								// list gets an item for it.
								for (int j = 0; j < array.length(); j++) {
									try {
										String tapPhimID = "";
										String ten = array.getJSONObject(j)
												.getString("name");
										tapPhimID = array.getJSONObject(j)
												.getString("id");
										episodeNames.add(ten);
										episodeIds.add(tapPhimID);
									} catch (Exception e) {

									}
								}
								
								episodeCount = array.length();

								films.add(film);
								contentText
										.setText(films.get(i).contentSummary);
							}
							
							// A response without a "comment" array throws here. The outer catch
							// then shows the error toast, and bindFilm is not reached.
							JSONArray commentArray = response.getJSONArray("comment");
							
							// A page with fewer than 10 comments is treated as the last one. With
							// 7 comments the footer hides; with exactly 10 it stays, and the next
							// page may come back empty and then hide it.
							if (commentArray.length() < 10) {
								loadMoreButton.setVisibility(View.GONE);
							}
							
							for (int i = 0; i < commentArray.length(); i++) {
								
								JSONObject c = commentArray.getJSONObject(i);
								ItemDetail item = new ItemDetail();
								item.avatar = c.getString("commentAvatar");
								item.content = c.getString("commentContent");
								item.id = c.getString("commentID");
								item.postTime = c.getString("commentPostTime");
								item.userId = c.getString("commentUserID");
								item.userName = c.getString("commentUserName");

								item.avatar = c.getString("commentAvatar");
								item.userName = c.getString("commentUserName");

								item.postTime = c.getString("commentPostTime");
								item.content = c.getString("commentContent");
								comments.add(item);
							}
							commentAdapter.notifyDataSetChanged();
						}
						else {
							JSONArray commentArray = response.getJSONArray("comment");
							
							if (commentArray.length() < 10) {
								loadMoreButton.setVisibility(View.GONE);
							}
							
							for (int i = 0; i < commentArray.length(); i++) {
								
								JSONObject c = commentArray.getJSONObject(i);
								ItemDetail item = new ItemDetail();
								item.avatar = c.getString("commentAvatar");
								item.content = c.getString("commentContent");
								item.id = c.getString("commentID");
								item.postTime = c.getString("commentPostTime");
								item.userId = c.getString("commentUserID");
								item.userName = c.getString("commentUserName");

								item.avatar = c.getString("commentAvatar");
								item.userName = c.getString("commentUserName");

								item.postTime = c.getString("commentPostTime");
								item.content = c.getString("commentContent");
								comments.add(item);
							}
							
							commentAdapter.notifyDataSetChanged();
						}
						
						// These duplicate the visibility rules in bindFilm, so the controls are
						// set even when films is empty and bindFilm returns early.
						progressBar.setVisibility(View.GONE);
						playImage.setVisibility(View.VISIBLE);
						
						if (episodeCount == 1) {
							episodeButton.setVisibility(View.GONE);
						}
						else {
							episodeButton.setVisibility(View.VISIBLE);
						}
						
						bindFilm();
					}
					else {
						// The server answered but reported success other than 1; its errorMessage
						// is shown as a toast.
						loadMoreButton.setText("Lấy thêm");
						
						loadingComments = false;
						String error = response.getString("errorMessage");
						showToast(error);
					}
				}
				catch (Exception e) {
					loadMoreButton.setText("Lấy thêm");
					
					loadingComments = false;
					e.printStackTrace();
					showToast("Có lỗi khi tải dữ liệu phim. Xin thử lại");
				}
				
				// Cleared after every path of the success callback, including the catch.
				loadingComments = false;
			}
		});
		
		// The stored access token and expiry are sent with the film id and the page number.
		api.loadFilmDetail(settings.getAccessToken(), settings.getExpire(),
				filmId, page);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
	}
	
	/**
	 * Posts through runOnUiThread, so it can be called from any thread.
	 */
	final void showToast(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(TabletFilmDetailActivity.this, message, Toast.LENGTH_SHORT)
					 .show();
			}
		});
	}
	
	/**
	 * Starts the player with the current episodeId and episodeTitle. If no film has loaded yet,
	 * films.get(0) throws, the catch prints it, and nothing starts.
	 */
	private void playEpisode() {
		try {

			episodeAdapter.notifyDataSetChanged();
			Intent intent = new Intent(this, DefaultPlayerActivity.class);
			intent.putExtra("eps_id", episodeId);
			intent.putExtra("mov_id", filmId);
			intent.putExtra("mov_name", films.get(0).name);
			intent.putExtra("title", episodeTitle);
			intent.putExtra("total", episodeTotal);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click hides the no-comment text before the click is handled.
		noCommentText.setVisibility(View.GONE);
		switch (v.getId()) {

		case R.id.imgBack_detail:
			finish();
			overridePendingTransition(R.anim.flip_vertical_in,
					R.anim.flip_vertical_out);
			break;

		case R.id.img_play:
			playEpisode();
			break;
			
		case R.id.btn_play:
			playEpisode();
			break;

		case R.id.rdWatch:
			playEpisode();
			if (episodeCount == 1) {
				episodeButton.setVisibility(View.GONE);
			}
			else {
				episodeButton.setVisibility(View.VISIBLE);
			}
			break;

		// Toggles the episode list open or closed; the same toggle is used for imgListFilm below.
		case R.id.btn_tap_phim:
			if (episodeList.getVisibility() == View.GONE) {
				episodeList.setVisibility(View.VISIBLE);
			} else {
				episodeList.setVisibility(View.GONE);
			}
			break;
			
			// Unlike onBackPressed, this finishes without setting the flip transition.
			case R.id.btn_back:
				finish();
				break;

		case R.id.imgListFilm:
			if (episodeList.getVisibility() == View.GONE) {
				episodeList.setVisibility(View.VISIBLE);
			} else {
				episodeList.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Each bounds check keeps the earlier selection when the position has no entry in that
		// list. The selected episode is then played right away.
		if (position < episodeIds.size()) {
			episodeId = episodeIds.get(position);
		}
		
		if (position < episodeNames.size()) {
			episodeTitle = episodeNames.get(position);
		}
		
		episodeButton.setText(episodeTitle);
		
		playEpisode();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the flip animation to the exit started by super.onBackPressed().
		overridePendingTransition(R.anim.flip_vertical_in,
				R.anim.flip_vertical_out);
	}
}
