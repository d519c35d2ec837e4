/*
 * Shows one film's details, fetched by the "film_id" Intent extra, with a poster and play area, an
 * episode picker, an info pane, a summary pane and a paged comment list. onCreate wires the views
 * and requests page 0 through loadComments. The page 0 response fills filmInfos, the parallel
 * episode lists listName and listIdEps, and the first comments. Later pages only append comments.
 * After each successful response, showFilmInfo copies filmInfos.get(0) into the views. Four
 * checkboxes act as tabs that switch which pane is visible, a short tap on a pane returns to the
 * poster, and choosing an episode starts DefaultPlayerActivity.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.api.MovieApi;
import com.td.beans.FilmInfo;
import com.td.beans.ItemDetail;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.CommentAdapter;
import com.vellalin.renverex.adapter.EpisodeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, scroll and episode-item listener, so the tabs, the back and play images,
 * the episode button and the tappable containers all reach onClick and are told apart by view id.
 */
public class FilmDetailActivity extends Activity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    ImageView imgPlay, imgPoster, imgBack;
    ProgressBar progressBar_Play;
    /**
     * Despite the Image prefix this is a Button: its text is the chosen episode name, and a tap
     * toggles listMore.
     */
    Button imgListFilm;
    /**
     * Episode names from listName; clicking a row selects and plays that episode through
     * onItemClick.
     */
    ListView listMore;
    EpisodeAdapter adapterMore;
    /**
     * These four checkboxes behave as mutually exclusive tabs through selectTab. They stay
     * disabled until the first onSuccess enables them.
     */
    CheckBox rdWatch, rdDetail, rdContent, rdComment;
    // Thong tin Phim
    TextView tvDate_Info, tvIMBD_info, tvTime_info, tvProducer_info,
            tvProduct_info, tvActor_info, tvCountry_info, tvFilmType_info,
            tvQuality_info, tvSub_info, tvSound_info;
    /**
     * Comment list whose footer is btLoad, the button that fetches the next page.
     */
    ListView listComment;
    CommentAdapter adapterComment;

    TextView tvContent, tv_no_comment;
    Button btLoad;

    // dieu khien accesstoken

    PrefsStore helper;

    /**
     * Sent with every request and passed to the player as "mov_id". getStringExtra gives null when
     * the extra is absent, and the value is passed on as is.
     */
    String film_id;

    TextView tvTitle;

    /**
     * True while a request is in flight, so btLoad taps are ignored. Every success and failure
     * path sets it back to false.
     */
    boolean loading = false;
    ProgressDialog progressDialog = null;
    /**
     * Zero-based index of the last requested page. Page 0 also carries the film data, while later
     * pages carry comments only.
     */
    int page = 0;
    /**
     * Read from "filmEpsTotal" and handed to the player as "total". It keeps its previous value if
     * that key is absent or not an int.
     */
    int totalEps = 0;

    /**
     * poster_layout, info_laybout, content_laybout and comment_layout are the four panes, and the
     * handlers below show one and hide the rest. The other groups are containers whose taps return
     * to the poster.
     */
    ViewGroup info_laybout, content_laybout, comment_layout, poster_layout,
            deltail_layout, crollView_info, slContent;
    /**
     * Filled only by the page 0 response. showFilmInfo and playEpisode read index 0 alone.
     */
    ArrayList<FilmInfo> filmInfos = new ArrayList<FilmInfo>();
    ArrayList<ItemDetail> listComments = new ArrayList<ItemDetail>();
    /**
     * listName and listIdEps are parallel: entry k of each comes from the same epsList element,
     * and both are added together or not at all.
     */
    ArrayList<String> listName = new ArrayList<String>();
    ArrayList<String> listIdEps = new ArrayList<String>();
    /**
     * The current episode. An empty string means none is chosen yet, so showFilmInfo falls back to
     * the first episode.
     */
    String name_eps = "", Id_eps = "";

    /**
     * Poster images are cached on disk but not in memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    /**
     * Length of the last parsed film's epsList, counting entries skipped on parse errors. A value
     * of exactly 1 hides the episode button everywhere it is set; 0, before loading or with no
     * episodes, shows it.
     */
    int totalps;

    /**
     * Stays true from ACTION_DOWN until the 300 ms timer fires or the finger moves.
     * onTouchListener uses it to tell a short tap apart.
     */
    Boolean press_info = true;
    /**
     * Created on the main thread, so the delayed runnable in onTouchListener runs there.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_screen);
        // The same flip animation is used on entry, on the back image and on onBackPressed.
        overridePendingTransition(R.anim.flip_vertical_in,
                R.anim.flip_vertical_out);
        helper = new PrefsStore(this);

        Intent i = getIntent();
        film_id = i.getStringExtra("film_id");

        // Clears the stored keyboard flag; the back image sets it to "disable" again when leaving.
        helper.setDisableKeyboard("");

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        // The play image and episode button stay hidden and the spinner shows until the first
        // successful response.
        imgPlay.setVisibility(View.GONE);
        imgPoster = (ImageView) findViewById(R.id.imgPoster);
        imgPoster.setVisibility(View.VISIBLE);
        imgListFilm = (Button) findViewById(R.id.imgListFilm);
        imgListFilm.setVisibility(View.GONE);
        listMore = (ListView) findViewById(R.id.listMore);
        imgBack = (ImageView) findViewById(R.id.imgBack_detail);
        tvTitle = (TextView) findViewById(R.id.tvTitle_film);
        adapterMore = new EpisodeAdapter(this, listName);
        progressBar_Play = (ProgressBar) findViewById(R.id.progressBar_play_film);
        progressBar_Play.setVisibility(View.VISIBLE);

        rdWatch = (CheckBox) findViewById(R.id.rdWatch);
        rdDetail = (CheckBox) findViewById(R.id.rdDetail);
        rdContent = (CheckBox) findViewById(R.id.rdContent);
        rdComment = (CheckBox) findViewById(R.id.rdComment);

        // Tabs cannot be used before any data arrives; onSuccess enables them.
        rdWatch.setEnabled(false);
        rdDetail.setEnabled(false);
        rdContent.setEnabled(false);
        rdComment.setEnabled(false);
        info_laybout = (ViewGroup) findViewById(R.id.llInfo);
        content_laybout = (ViewGroup) findViewById(R.id.llContent);
        comment_layout = (ViewGroup) findViewById(R.id.rlComment);
        poster_layout = (ViewGroup) findViewById(R.id.llPoster);
        deltail_layout = (ViewGroup) findViewById(R.id.ll_deltail_screen);
        crollView_info = (ViewGroup) findViewById(R.id.crollView_info);
        slContent = (ViewGroup) findViewById(R.id.slContent);

        // Only the poster pane is visible at first.
        info_laybout.setVisibility(View.GONE);
        content_laybout.setVisibility(View.GONE);
        comment_layout.setVisibility(View.GONE);

        // layout Info
        tvDate_Info = (TextView) findViewById(R.id.tv_Date_info);
        tvIMBD_info = (TextView) findViewById(R.id.tv_IMDb_info);
        tvTime_info = (TextView) findViewById(R.id.tv_Time_info);
        tvProducer_info = (TextView) findViewById(R.id.tv_Producer_info);
        tvProduct_info = (TextView) findViewById(R.id.tv_Product_info);
        tvActor_info = (TextView) findViewById(R.id.tv_Actor_info);
        tvCountry_info = (TextView) findViewById(R.id.tv_Contry_info);
        tvFilmType_info = (TextView) findViewById(R.id.tv_FilmType_info);
        tvQuality_info = (TextView) findViewById(R.id.tv_Quality_info);
        tvSub_info = (TextView) findViewById(R.id.tv_Sub_info);
        tvSound_info = (TextView) findViewById(R.id.tv_Sound_info);
        // content
        tvContent = (TextView) findViewById(R.id.tvContent);

        // comment
        listComment = (ListView) findViewById(R.id.listComment);
        adapterComment = new CommentAdapter(this, listComments);
        // The footer button is built in code and added before setAdapter further down, which older
        // platform versions require for footers. It stays hidden until the first success.
        btLoad = new Button(this);
        btLoad.setText("Lấy thêm");
        btLoad.setTextColor(Color.WHITE);
        btLoad.setBackgroundColor(Color.TRANSPARENT);
        listComment.addFooterView(btLoad);
        btLoad.setVisibility(View.GONE);
        btLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // page is bumped before the request. If the request fails, the failure handler
                // rolls it back, so the same page is retried.
                if (!loading) {
                    btLoad.setText("Đang lấy thêm bình luận...");
                    page++;
                    loadComments(page);
                }
            }
        });
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        tv_no_comment.setVisibility(View.GONE);

        // These containers get both a click and a touch listener. onTouch returns false, so the
        // click listener still runs after the touch logic.
        slContent.setOnClickListener(this);
        crollView_info.setOnClickListener(this);
        deltail_layout.setOnClickListener(this);

        slContent.setOnTouchListener(onTouchListener);
        crollView_info.setOnTouchListener(onTouchListener);
        listComment.setOnTouchListener(onTouchListener);

        imgPlay.setOnClickListener(this);
        imgListFilm.setOnClickListener(this);
        listMore.setAdapter(adapterMore);
        listMore.setOnItemClickListener(this);
        listComment.setOnScrollListener(this);
        rdWatch.setOnClickListener(this);
        rdDetail.setOnClickListener(this);
        rdContent.setOnClickListener(this);
        rdComment.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        // comment
        listComment.setAdapter(adapterComment);
        // The first request is page 0, which brings the film details together with the first
        // comments.
        loadComments(page);

    }

    /**
     * Fills the poster, the title and the info fields from filmInfos.get(0) and picks a default
     * episode. It does nothing while filmInfos is empty, that is, until a page 0 success. Because
     * it runs after every success, later comment pages apply the same film values again.
     */
    final void showFilmInfo() {
        if (filmInfos.size() != 0) {
            // setImage
            ImageLoader.getInstance().displayImage(filmInfos.get(0).poster, imgPoster, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgPlay.setVisibility(View.VISIBLE);
                            progressBar_Play.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                            progressBar_Play.setVisibility(View.GONE);
                        }
                    });
            // Set nen run tren Thread chinh
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgPlay.setVisibility(View.VISIBLE);
                    progressBar_Play.setVisibility(View.GONE);
                    if (totalps == 1) {
                        imgListFilm.setVisibility(View.GONE);
                    } else {
                        imgListFilm.setVisibility(View.VISIBLE);
                    }
                }
            });

            // setTile
            tvTitle.setText(filmInfos.get(0).name);

            // Turns the full timestamp into a date only; for example, "14:30:00 05/07/2015" is
            // shown as "05/07/2015". A string in another format is logged and leaves the field's
            // previous text.
            SimpleDateFormat format = new SimpleDateFormat(
                    "HH:mm:ss dd/MM/yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = format.parse(filmInfos.get(0).releaseDateStr);
                String dateString = format2.format(date);
                tvDate_Info.setText(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An IMDb value of "0" or "" is shown as N/A.
            if (filmInfos.get(0).imdb.equals("0")
                    || filmInfos.get(0).imdb.equals(null)
                    || filmInfos.get(0).imdb.equals("")) {
                tvIMBD_info.setText("N/A");
            } else {
                tvIMBD_info.setText(filmInfos.get(0).imdb);
            }
            // A duration of "0" or "" is shown as N/A; any other value goes through
            // AppUtils.formatDuration.
            if (filmInfos.get(0).duration.equals("0")
                    || filmInfos.get(0).duration.equals(null)
                    || filmInfos.get(0).duration.equals("")) {
                tvTime_info.setText("N/A");
            } else {
                tvTime_info
                        .setText(AppUtils.formatDuration(filmInfos.get(0).duration));
            }
            tvProducer_info.setText(filmInfos.get(0).directors);
            tvProduct_info.setText(filmInfos.get(0).writers);
            tvActor_info.setText(filmInfos.get(0).actors);
            tvCountry_info.setText(filmInfos.get(0).country);
            tvFilmType_info.setText(filmInfos.get(0).genres);
            tvQuality_info.setText(filmInfos.get(0).qualities);
            tvSub_info.setText(filmInfos.get(0).subtitles);
            tvSound_info.setText(filmInfos.get(0).sound);

            // Selects the first episode by default. This runs after every successful page, so a
            // selection already made is kept.
            if (listIdEps.size() > 0 && Id_eps.equals("")) {
                Id_eps = listIdEps.get(0);
            }

            if (listName.size() > 0 && name_eps.equals("")) {
                name_eps = listName.get(0);
            }

            // Shows the selected episode's name on the episode button; it stays empty when the
            // film has no episodes.
            imgListFilm.setText(name_eps);
        }
    }

    /**
     * Requests comment page p for film_id through MovieApi and parses the reply in the handler. On
     * page 0 the reply also holds the film and its episodes. Requests are started by onCreate
     * (page 0) and by btLoad (each following page).
     */
    final void loadComments(final int p) {
        // Set before the request goes out, so the footer button ignores taps until a callback
        // clears it.
        loading = true;
        MovieApi api = new MovieApi(new JsonHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, JSONObject content) {
                // The super call runs first; the page is then rolled back to p - 1 so the next
                // footer tap asks for p again.
                super.onFailure(error, content);
                loading = false;
                // The failed page is asked for again on the next tap.
                page = p - 1;
                showMessage("Có lỗi khi tải dữ liệu phim. Xin thử lại");
                btLoad.setText("Lấy thêm");
            }

            // A failure without a JSON body, such as a lost connection, takes the same path.
            @Override
            public void onFailure(Throwable error, String content) {
                onFailure(error, (JSONObject) null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The tabs are enabled as soon as any reply parses into onSuccess, even when
                // "success" is not 1.
                rdWatch.setEnabled(true);
                rdDetail.setEnabled(true);
                rdContent.setEnabled(true);
                rdComment.setEnabled(true);

                // The footer is shown here and hidden again below when the page is short.
                btLoad.setVisibility(View.VISIBLE);
                btLoad.setText("Lấy thêm");
                try {

                    // A missing or non-integer "success" throws into the outer catch, which shows
                    // the generic error toast.
                    int success = result.getInt("success");
                    if (success == 1) {

                        // Only page 0 parses the "phim" array. Film fields and episodes are
                        // therefore added once, and later pages cannot add the same episodes
                        // twice.
                        if (p == 0) {
                            // Parse phim
                            JSONArray film = result.getJSONArray("phim");

                            // Each optional field is copied only when its key is present; an
                            // absent key leaves that FilmInfo field at its default.
                            for (int i = 0; i < film.length(); i++) {
                                JSONObject script = film.getJSONObject(i);
                                FilmInfo film_detail = new FilmInfo();

                                if (script.has("filmThumb"))
                                    film_detail.thumb = script.getString("filmThumb");
                                if (script.has("filmPoster"))
                                    film_detail.poster = script.getString("filmPoster");
                                if (script.has("filmID"))
                                    film_detail.id = script.getString("filmID");
                                if (script.has("filmName"))
                                    film_detail.name = script.getString("filmName");
                                if (script.has("filmDirectors"))
                                    film_detail.directors = script.getString("filmDirectors");
                                if (script.has("filmWriters"))
                                    film_detail.writers = script.getString("filmWriters");
                                if (script.has("filmIMDB"))
                                    film_detail.imdb = script.getString("filmIMDB");
                                if (script.has("filmReleaseDate"))
                                    film_detail.releaseDate = script.getString("filmReleaseDate");
                                if (script.has("filmContentSumary"))
                                    film_detail.contentSummary = script.getString("filmContentSumary");
                                if (script.has("filmWarning"))
                                    film_detail.warning = script.getString("filmWarning");
                                if (script.has("filmDuration"))
                                    film_detail.duration = script.getString("filmDuration");
                                if (script.has("filmReleaseDateStr"))
                                    film_detail.releaseDateStr = script.getString("filmReleaseDateStr");
                                if (script.has("epsList"))
                                    film_detail.epsList = script.getJSONArray("epsList")
                                            .toString();
                                if (script.has("filmActors"))
                                    film_detail.actors = script.getString("filmActors");
                                if (script.has("filmFeatures"))
                                    film_detail.features = script
                                            .getJSONArray("filmFeatures")
                                            .toString();
                                // Subtitles are read without a has check. A missing key throws,
                                // the exception is swallowed, and the field keeps its default.
                                try {
                                    film_detail.subtitles = script
                                            .getString("filmSubtitles");
                                } catch (Exception e) {
                                }
                                if (script.has("filmQualities"))
                                    film_detail.qualities = script.getString("filmQualities");
                                if (script.has("filmGenres"))
                                    film_detail.genres = script.getString("filmGenres");
                                if (script.has("filmCountry"))
                                    film_detail.country = script.getString("filmCountry");

                                if (script.has("filmEpsTotal")) {
                                    try {
                                        totalEps = script.getInt("filmEpsTotal");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A film object without epsList is read as having no episodes.
                                JSONArray episode = script.has("epsList") ? script
                                        .getJSONArray("epsList") : new JSONArray();
                                // An episode missing "name" or "id" is skipped as a whole: both
                                // getString calls run before either add, so the two lists stay the
                                // same length.
                                for (int k = 0; k < episode.length(); k++) {
                                    try {
                                        String name = episode.getJSONObject(k)
                                                .getString("name");
                                        String id = episode.getJSONObject(k)
                                                .getString("id");
                                        listName.add(name);
                                        listIdEps.add(id);
                                    } catch (Exception e2) {
                                    }
                                }
                                // When "phim" has several objects, the last one sets totalps and
                                // the summary text, while showFilmInfo still reads index 0.
                                totalps = episode.length();
                                filmInfos.add(film_detail);
                                tvContent.setText(filmInfos.get(i).contentSummary);

                            }

                            // Parse comment load bình luận
                            JSONArray commentArray = result
                                    .getJSONArray("comment");
                            // Fewer than 10 comments marks the last page; for example, 7 hides the
                            // footer, while 10 keeps it so the next tap asks for page p + 1.
                            if (commentArray.length() < 10) {
                                btLoad.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject object = commentArray
                                        .getJSONObject(i);
                                ItemDetail b = new ItemDetail();
                                b.avatar = object.getString("commentAvatar");
                                b.content = object.getString("commentContent");
                                b.id = object.getString("commentID");
                                b.postTime = object
                                        .getString("commentPostTime");
                                b.userId = object.getString("commentUserID");
                                b.userName = object.getString("commentUserName");
                                b.avatar = object.getString("commentAvatar");
                                b.userName = object.getString("commentUserName");
                                b.postTime = object
                                        .getString("commentPostTime");
                                b.content = object.getString("commentContent");

                                listComments.add(b);

                            }
                            adapterComment.notifyDataSetChanged();

                        } else {
                            // Later pages append their comments after the ones already loaded and
                            // leave the film data and episodes untouched.
                            JSONArray commentArray = result
                                    .getJSONArray("comment");
                            if (commentArray.length() < 10) {
                                btLoad.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject object = commentArray
                                        .getJSONObject(i);
                                ItemDetail b = new ItemDetail();
                                b.avatar = object.getString("commentAvatar");
                                b.content = object.getString("commentContent");
                                b.id = object.getString("commentID");
                                b.postTime = object
                                        .getString("commentPostTime");
                                b.userId = object.getString("commentUserID");
                                b.userName = object.getString("commentUserName");
                                b.avatar = object.getString("commentAvatar");
                                b.userName = object.getString("commentUserName");
                                b.postTime = object
                                        .getString("commentPostTime");
                                b.content = object.getString("commentContent");
                                listComments.add(b);

                            }
                            adapterComment.notifyDataSetChanged();
                        }
                        // After any successful page, the spinner gives way to the play image and
                        // the episode button follows the same one-episode rule.
                        progressBar_Play.setVisibility(View.GONE);
                        imgPlay.setVisibility(View.VISIBLE);
                        if (totalps == 1) {
                            imgListFilm.setVisibility(View.GONE);
                        } else {
                            imgListFilm.setVisibility(View.VISIBLE);
                        }
                        // Runs on every successful page, so page 0 film data is written to the
                        // views again after each comment page.
                        showFilmInfo();

                    } else {
                        // A reply whose "success" is not 1 shows the server's "errorMessage" text.
                        // If that key is absent, getString throws into the catch below.
                        btLoad.setText("Lấy thêm");
                        loading = false;
                        showMessage(result.getString("errorMessage"));
                    }

                } catch (Exception e) {
                    // Any JSON error in this handler ends here with the generic retry toast; the
                    // page counter is not rolled back on this path.
                    btLoad.setText("Lấy thêm");
                    loading = false;
                    e.printStackTrace();
                    showMessage("Có lỗi khi tải dữ liệu phim. Xin thử lại");
                }
                // Cleared on every exit from onSuccess, so the next footer tap is accepted.
                loading = false;
            }
        });
        // Sends the access token and expiry from PrefsStore together with the film id and page;
        // the handler above receives the reply.
        api.loadFilmDetail(helper.getAccessToken(), helper.getExpire(), film_id, p);

    }

    /**
     * Posts the toast through runOnUiThread, so any callback can call it without checking which
     * thread it is on.
     */
    final void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FilmDetailActivity.this, message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the current episode name, which stays empty until showFilmInfo defaults it or the
     * user picks an episode.
     */
    public final String getEpisodeName() {
        return name_eps;
    }

    /**
     * Starts the player with the chosen episode id and name, the film id and name, and totalEps.
     * Before any film data exists, filmInfos.get(0) throws. The exception is logged and caught, so
     * the tap does nothing.
     */
    private void playEpisode() {
        try {
            // Refreshes the episode list so it reflects the episode lists filled by the response.
            adapterMore.notifyDataSetChanged();
            Intent i = new Intent(this, DefaultPlayerActivity.class);
            i.putExtra("eps_id", Id_eps);
            i.putExtra("mov_id", film_id);
            i.putExtra("mov_name", filmInfos.get(0).name);
            i.putExtra("title", name_eps);
            i.putExtra("total", totalEps);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the checkbox at index 0 to 3 (watch, detail, content, comment) and unchecks the other
     * three. Any index outside 0 to 3 leaves all four unchanged.
     */
    private void selectTab(int index) {
        for (int i = 0, count = 4; i < count; i++) {
            if (index == i) {
                if (i == 0) {
                    rdWatch.setChecked(true);
                    rdDetail.setChecked(false);
                    rdContent.setChecked(false);
                    rdComment.setChecked(false);
                    break;
                }
                if (i == 1) {
                    rdDetail.setChecked(true);
                    rdWatch.setChecked(false);
                    rdContent.setChecked(false);
                    rdComment.setChecked(false);
                    break;
                }

                if (i == 2) {
                    rdContent.setChecked(true);
                    rdDetail.setChecked(false);
                    rdWatch.setChecked(false);
                    rdComment.setChecked(false);
                    break;
                }
                if (i == 3) {
                    rdComment.setChecked(true);
                    rdDetail.setChecked(false);
                    rdContent.setChecked(false);
                    rdWatch.setChecked(false);
                    break;
                }

            } else
                continue;

        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the "no comments" label; only opening the comment tab with an empty
        // list shows it again.
        tv_no_comment.setVisibility(View.GONE);
        switch (v.getId()) {
            // A click on any of these containers returns to the poster pane and leaves no tab
            // checked.
            case R.id.ll_deltail_screen:
            case R.id.slContent:
            case R.id.crollView_info:
                if (totalps == 1) {
                    imgListFilm.setVisibility(View.GONE);
                } else {
                    imgListFilm.setVisibility(View.VISIBLE);
                }

                poster_layout.setVisibility(View.VISIBLE);
                info_laybout.setVisibility(View.GONE);
                content_laybout.setVisibility(View.GONE);
                comment_layout.setVisibility(View.GONE);

                rdWatch.setChecked(false);
                rdDetail.setChecked(false);
                rdContent.setChecked(false);
                rdComment.setChecked(false);

                break;

            case R.id.imgBack_detail:
                finish();
                // The activity finishes and the keyboard flag is stored; the exit then uses the
                // same flip animation as entry.
                helper.setDisableKeyboard("disable");
                overridePendingTransition(R.anim.flip_vertical_in,
                        R.anim.flip_vertical_out);

                break;
            case R.id.imgListFilm:
                // Toggles the episode list open or closed.
                if (listMore.getVisibility() == View.GONE) {
                    listMore.setVisibility(View.VISIBLE);
                } else {
                    listMore.setVisibility(View.GONE);
                }
                break;
            case R.id.imgPlay:
                playEpisode();
                break;
            // The watch tab starts playback and also resets the screen to the poster pane.
            case R.id.rdWatch:
                selectTab(0);
                playEpisode();
                if (totalps == 1) {
                    imgListFilm.setVisibility(View.GONE);
                } else {
                    imgListFilm.setVisibility(View.VISIBLE);
                }

                poster_layout.setVisibility(View.VISIBLE);
                info_laybout.setVisibility(View.GONE);
                content_laybout.setVisibility(View.GONE);
                comment_layout.setVisibility(View.GONE);
                break;
            // This tab works as a toggle. The first tap opens the info pane; a second tap while it
            // is open returns to the poster and unchecks the tab.
            case R.id.rdDetail:
                selectTab(1);
                if (info_laybout.getVisibility() == View.VISIBLE) {
                    poster_layout.setVisibility(View.VISIBLE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                    rdDetail.setChecked(false);
                } else {
                    // The poster spinner and episode button are hidden while another pane covers
                    // the poster.
                    if (progressBar_Play.getVisibility() == View.VISIBLE) {
                        progressBar_Play.setVisibility(View.GONE);
                    }
                    imgListFilm.setVisibility(View.GONE);
                    poster_layout.setVisibility(View.GONE);
                    info_laybout.setVisibility(View.VISIBLE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.rdContent:
                selectTab(2);
                if (content_laybout.getVisibility() == View.VISIBLE) {
                    poster_layout.setVisibility(View.VISIBLE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                    rdContent.setChecked(false);
                } else {
                    if (progressBar_Play.getVisibility() == View.VISIBLE) {
                        progressBar_Play.setVisibility(View.GONE);
                    }
                    imgListFilm.setVisibility(View.GONE);
                    poster_layout.setVisibility(View.GONE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.VISIBLE);
                    comment_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.rdComment:
                selectTab(3);
                if (comment_layout.getVisibility() == View.VISIBLE) {
                    poster_layout.setVisibility(View.VISIBLE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                    rdComment.setChecked(false);
                } else {
                    if (progressBar_Play.getVisibility() == View.VISIBLE) {
                        progressBar_Play.setVisibility(View.GONE);
                    }
                    imgListFilm.setVisibility(View.GONE);
                    poster_layout.setVisibility(View.GONE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.VISIBLE);
                    // The label shows only when the comment pane opens with no comments loaded.
                    if (listComments.size() == 0) {
                        tv_no_comment.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The position indexes both parallel lists. An out-of-range position keeps the previous
     * selection, and playback still starts.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (position < listIdEps.size()) {
            Id_eps = listIdEps.get(position);
        }
        if (position < listName.size()) {
            name_eps = listName.get(position);
        }
        imgListFilm.setText(name_eps);
        playEpisode();

    }

    @Override
    public void onBackPressed() {
        // Uses the same flip animation as the back image.
        super.onBackPressed();
        overridePendingTransition(R.anim.flip_vertical_in,
                R.anim.flip_vertical_out);
    }

    /**
     * The comment list is registered for scroll events, but both scroll callbacks are empty, so
     * paging happens only through btLoad.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // A short tap (released within 300 ms without moving) returns to the poster view
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                press_info = true;
                // Each press drops the previous press's timer and posts a new 300 ms one. If it
                // fires before ACTION_UP, the release is treated as a long press and ignored.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        press_info = false;
                    }
                }, 300);
            }

            // A release that is still a short tap resets the view to the poster pane with no tab
            // checked, like a click on one of the containers.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (press_info) {
                    if (totalps == 1) {
                        imgListFilm.setVisibility(View.GONE);
                    } else {
                        imgListFilm.setVisibility(View.VISIBLE);
                    }
                    poster_layout.setVisibility(View.VISIBLE);
                    info_laybout.setVisibility(View.GONE);
                    content_laybout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                    rdWatch.setChecked(false);
                    rdDetail.setChecked(false);
                    rdContent.setChecked(false);
                    rdComment.setChecked(false);

                }
                press_info = false;
            }
            // Any movement turns the gesture into a scroll, so its release does not reset the
            // panes.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                press_info = false;
            }
            // Returns false so the event still reaches the view's own handling, such as scrolling
            // or its click listener.
            return false;
        }
    };

}
