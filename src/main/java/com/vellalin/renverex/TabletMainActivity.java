/*
 * Shows the tablet home screen, or sends the user to LoginActivity and closes when the launching
 * intent carries "finish" set to true. setup() binds the views, shows the session's user name and
 * avatar, fills the horizontal poster strip from MovieApi's home-page response, and adds two tabs
 * that each host TabletTopFilmTabActivity. The posters list is shared: the network callback
 * refills it, updatePosters hands it to the adapter on the UI thread, and the item click listener
 * reads from it by position. Every click goes through one onClick switch that opens another
 * screen. Back needs two presses within two seconds.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.view.HorzListView;
import com.td.api.JsonTextResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.ItemEntry;
import com.td.beans.TypeItem;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.td.widget.ImageViewRounded;
import com.vellalin.renverex.adapter.PosterAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class TabletMainActivity extends TabActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_homelayout);
        session = new PrefsStore(this);
        // When this branch is taken, setup() never runs and the view fields stay unassigned, so
        // the screen closes without being built.
        if (getIntent().getBooleanExtra("finish", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
        } else {
            setup();
        }
    }

    HorzListView posterList;
    PosterAdapter posterAdapter;
    TabHost tabHost;
    PrefsStore session;
    TextView hapText;
    TextView filterText;
    LinearLayout filterButton;
    ImageView filmBoButton;
    ImageView showsButton;
    ImageView adult18Button;
    ImageView filmLeButton;
    ViewGroup searchButton;
    ImageView globalButton;
    TextView homeTitleText;
    View accountLayout, titleTabLayout, payLayout;
    ViewGroup filterTextLayout;
    ImageViewRounded avatarImage;
    View topUpImage;
    /**
     * The avatar is cached on disk but not in memory, and avar1 appears both while it loads and
     * when the load fails.
     */
    DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageOnLoading(R.drawable.avar1)
            .showImageOnFail(R.drawable.avar1).build();

    /**
     * The order of this list is a contract: onClick picks entries by index, for example btnShows
     * calls openTypeList(3), which sends the TypeItem with id "3".
     */
    ArrayList<TypeItem> typeItems = new ArrayList<TypeItem>();

    /**
     * Refilled by the MovieApi callback and read by the adapter and the item click listener, so a
     * list position is also an index into this list.
     */
    ArrayList<ItemEntry> posters = new ArrayList<ItemEntry>();

    /**
     * Used only to clear backPressedOnce two seconds after the first back press.
     */
    Handler handler = new Handler();

    private void setup() {
        tabHost = getTabHost();
        homeTitleText = (TextView) findViewById(R.id.tv_monsign_home);
        accountLayout = findViewById(R.id.llMonsign_home);
        accountLayout.setOnClickListener(this);
        titleTabLayout = findViewById(R.id.ll_title_tab);
        payLayout = findViewById(R.id.ll_Pay);
        posterList = (HorzListView) findViewById(R.id.horzListHome);
        avatarImage = (ImageViewRounded) findViewById(R.id.img_monsign_home);
        globalButton = (ImageView) findViewById(R.id.btnGlobal);
        filmLeButton = (ImageView) findViewById(R.id.btnFilmLe);
        filmBoButton = (ImageView) findViewById(R.id.btnFilmBo);
        showsButton = (ImageView) findViewById(R.id.btnShows);
        adult18Button = (ImageView) findViewById(R.id.btn18);
        searchButton = (ViewGroup) findViewById(R.id.btn_search);
        filterButton = (LinearLayout) findViewById(R.id.btn_filter);
        filterTextLayout = (ViewGroup) findViewById(R.id.llFilterText);
        filterText = (TextView) findViewById(R.id.tvFiltertxt);
        hapText = (TextView) findViewById(R.id.tvHap);
        topUpImage = findViewById(R.id.naptien_img);

        // Listener
        globalButton.setOnClickListener(this);
        filmLeButton.setOnClickListener(this);
        filmBoButton.setOnClickListener(this);
        showsButton.setOnClickListener(this);
        adult18Button.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        filterTextLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        titleTabLayout.setOnClickListener(this);
        topUpImage.setOnClickListener(this);

        homeTitleText.setText(session.getUserName());
        // Indexes 0 to 4 match the buttons handled in onClick, and index 5 is read only by the
        // btnTopFilm case.
        typeItems.add(new TypeItem("", "Toàn bộ"));
        typeItems.add(new TypeItem("1", "Phim lẻ"));
        typeItems.add(new TypeItem("2", "Phim bộ"));
        typeItems.add(new TypeItem("3", "Show"));
        typeItems.add(new TypeItem("4", "18+"));
        typeItems.add(new TypeItem("5", "Top phim"));

        avatarImage.applyLargeLayout(this);
        // The stored avatar path goes through AppUtils.toAbsoluteUrl before it is handed to the
        // loader.
        ImageLoader.getInstance().displayImage(AppUtils.toAbsoluteUrl(session.getUrlAvatar()), avatarImage, avatarOptions);

        posterAdapter = new PosterAdapter(this, posters, ImageLoader.getInstance());
        posterList.setAdapter(posterAdapter);
        posterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter position indexes posters directly, so the adapter must show the
                // posters in this list's order.
                ItemEntry item = posters.get(position);
                Intent i = new Intent(TabletMainActivity.this, TabletFilmDetailActivity.class);
                // item.key holds the "filmID" value from the home-page JSON.
                i.putExtra("film_id", item.key);
                startActivity(i);
            }
        });

        // Only a response with success == 1 replaces the posters. Any other value, or any
        // exception while parsing, leaves the current list and adapter as they were, and the
        // exception is only printed.
        new MovieApi(new JsonTextResponseHandler(){
            @Override
            public void onJsonResult(JSONObject json) {
                try {
                    int success = json.getInt("success");
                    if (success == 1) {
                        // Clearing first means a repeated response replaces the strip rather than
                        // appending to it.
                        posters.clear();
                        JSONArray list = json.getJSONArray("poster");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject val = list.getJSONObject(i);
                            ItemEntry item = new ItemEntry();
                            item.key = val.getString("filmID");
                            item.value = val.getString("filmPoster");
                            posters.add(item);
                        }
                        // The adapter refresh is posted through runOnUiThread, so it works
                        // whichever thread delivers this callback.
                        updatePosters();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                // An error only goes to the base handler, and the poster strip keeps whatever it
                // already showed.
                super.onError(error);
            }
        }).loadHomePage();

        // Add phim le
        Intent livePHimLe = new Intent(this, TabletTopFilmTabActivity.class);
        // Both tabs launch the same activity and differ only by the "tab" extra, 1 here and 2
        // below.
        livePHimLe.putExtra("tab", 1);
        addTab("tab1", getString(R.string.film_le), R.drawable.button_topphimle_selected,
                livePHimLe);

        // Add phim bo
        Intent liveSerie = new Intent(this, TabletTopFilmTabActivity.class);
        liveSerie.putExtra("tab", 2);
        addTab("tab2", getString(R.string.film_bo), R.drawable.button_topphimbo_selected,
                liveSerie);
    }

    // Add a tab
    private void addTab(String name, String title, int resourceId, Intent activity) {
        // Builds a custom indicator from topphim_tabhost_view with the given title and background,
        // then hosts the given activity as the tab's content.
        TabHost.TabSpec filmPageSpec = tabHost.newTabSpec(name);
        // The view is inflated with no parent because the TabSpec attaches it to the tab widget.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.topphim_tabhost_view, null);
        TextView txt = (TextView) tabIndicator.findViewById(R.id.tv_titletabhost);
        txt.setText(title);
        LinearLayout llindicate = (LinearLayout) tabIndicator.findViewById(R.id.ll_title_top);
        llindicate.setBackgroundResource(resourceId);
        filmPageSpec.setIndicator(tabIndicator);
        filmPageSpec.setContent(activity);
        tabHost.addTab(filmPageSpec);
    }

    @Override
    protected void onResume() {
        // Rereads the filter name on every resume, so a name saved to the session while another
        // screen was in front shows up on return.
        filterText.setText(session.getFilterName());
        super.onResume();
    }

    /**
     * Marshals the adapter update onto the UI thread, which is needed because it is called from
     * the MovieApi callback.
     */
    final void updatePosters() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                posterAdapter.updatePosters(posters);
            }
        });
    }

    /**
     * Passes the TypeItem chosen by index as the "typeItem" extra to TabletListFilmActivity.
     */
    private void openTypeList(int index) {
        TypeItem item = typeItems.get(index);
        Intent i = new Intent(this, TabletListFilmActivity.class);
        i.putExtra("typeItem", item);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // naptien_img and ll_Pay both open the top-up screen, and ll_title_tab closes this screen.
        switch (v.getId()) {

            case R.id.llFilterText:
                Intent filter = new Intent(this, FilterActivity.class);
                startActivity(filter);
                break;
            case R.id.naptien_img:
                openTopUp();
                break;
            case R.id.btnFilmLe:
                openTypeList(1);
                break;
            case R.id.btnFilmBo:
                openTypeList(2);
                break;
            case R.id.btnShows:
                openTypeList(3);
                break;
            case R.id.btn18:
                openTypeList(4);
                break;
            case R.id.btnGlobal:
                openTypeList(0);
                break;
            case R.id.btnTopFilm:
                // Uses index 5 with TopFilmActivity instead of going through openTypeList.
                TypeItem item = typeItems.get(5);
                Intent i = new Intent(this, TopFilmActivity.class);
                i.putExtra("typeItem", item);
                startActivity(i);
                break;
            case R.id.ll_title_tab:
                this.finish();
                break;
            case R.id.btn_search:
                Intent search = new Intent(this, TabletSearchActivity.class);
                startActivity(search);
                break;
            case R.id.btn_filter:
                Intent filterOption = new Intent(this, TabletFilterOptionsActivity.class);
                startActivity(filterOption);
                // The transition is overridden right after startActivity so that this launch uses
                // the open_next and close_main animations.
                this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
                break;
            case R.id.llMonsign_home:
                Intent openPro = new Intent(this, TabletProfileActivity.class);
                startActivity(openPro);
                break;
            case R.id.ll_Pay:
                openTopUp();
                break;
        }

    }

    /**
     * Set to true by the first back press and cleared by a delayed runnable 2000 ms later.
     */
    Boolean backPressedOnce = false;

    public static int shadowTextSize = 20;

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set finishes the screen. super.onBackPressed is
        // never called, so back can only close the screen through this finish().
        if (backPressedOnce) {
            finish();
        } else {
            // a second back press within two seconds closes the screen
            backPressedOnce = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void openTopUp() {
        Intent i = new Intent(this, NapTienActivity.class);
        startActivity(i);
        this.overridePendingTransition(R.anim.slide_up_dialog, R.anim.no_change_slide);
    }

    @Override
    protected void onDestroy() {
        try {
            // Empties the static movieList and serieList of TabletTopFilmTabActivity. Any
            // exception is swallowed so that super.onDestroy is always reached.
            TabletTopFilmTabActivity.movieList.clear();
            TabletTopFilmTabActivity.serieList.clear();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

}
