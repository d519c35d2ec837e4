/*
 * Hosts a four-tab screen in which every tab runs ListFilmFilterOfTabActivity with a different
 * "order" extra (update, release, imdb, name), while four checkboxes act as the visible tab bar.
 * onCreate wires the views, shows the filter section and hides the search section, then adds the
 * tabs in index order 0 to 3, which selectTab relies on to match checkbox positions. A click on a
 * checkbox sets the divider line images and calls selectTab to sync checked state, text colour and
 * current tab. The filter button opens FilterOptionsActivity, and onResume reloads the filter name
 * label from PrefsStore so a changed name shows on return.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.td.ui.PrefsStore;

public class FilterActivity extends TabActivity implements View.OnClickListener {
    /**
     * The tab host
     */
    TabHost tabHost;

    TextView filterText; // current filter name

    ImageView filterButton;

    /**
     * The four checkboxes stand in for a tab bar; their order here (date, year, imdb, alpha)
     * matches tab indexes 0 to 3 used by selectTab.
     */
    CheckBox dateTab, yearTab, imdbTab, alphaTab;

    /**
     * Divider images between the tab buttons; onClick hides the ones next to the chosen button,
     * e.g. picking year (index 1) hides line1 and line2 while line3 and line4 stay visible.
     */
    ImageView line1, line2, line3, line4;

    Handler handler = new Handler();

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true).showImageOnLoading(R.drawable.avar1)
            .showImageOnFail(R.drawable.avar1).build();

    PrefsStore filterPrefs;

    ImageView backButton;

    ViewGroup searchScreen, filterScreen;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_film_search_screen_tabhost);

        // Persisted filter settings; read here for the label and read again in every onResume.
        filterPrefs = new PrefsStore(this);

        dateTab = (CheckBox) findViewById(R.id.btn_tab_date);
        yearTab = (CheckBox) findViewById(R.id.btn_tab_year);
        imdbTab = (CheckBox) findViewById(R.id.btn_tab_imdb);
        alphaTab = (CheckBox) findViewById(R.id.btn_tab_alpha);

        searchScreen = (ViewGroup) findViewById(R.id.ll_search_screen);
        filterScreen = (ViewGroup) findViewById(R.id.ll_filter_screen);

        // The layout holds both a search section and a filter section; only the filter section is
        // used on this screen.
        searchScreen.setVisibility(View.GONE);
        filterScreen.setVisibility(View.VISIBLE);

        filterText = (TextView) findViewById(R.id.tvFilter);
        backButton = (ImageView) findViewById(R.id.imgBack_filter);
        filterButton = (ImageView) findViewById(R.id.imgFilter);

        line1 = (ImageView) findViewById(R.id.img_line1);
        line2 = (ImageView) findViewById(R.id.img_line2);
        line3 = (ImageView) findViewById(R.id.img_line3);
        line4 = (ImageView) findViewById(R.id.img_line4);
        // Matches the starting selection of the date tab, the same line state the date case of
        // onClick sets.
        line1.setVisibility(View.GONE);

        String filterName = filterPrefs.getFilterName();
        // An empty stored name leaves the layout's default text; onResume later shows "N/A"
        // instead.
        if (!filterName.equals("")) {
            filterText.setText(filterName);
        }
        // Pre-checks the date button to mirror tab 0, which is made current at the end of
        // onCreate.
        dateTab.setChecked(true);
        dateTab.setTextColor(getResources().getColor(R.color.white));
        dateTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
        imdbTab.setOnClickListener(this);
        alphaTab.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // getTabHost looks up the TabHost in the content view, so setContentView must run before
        // this line.
        tabHost = getTabHost();
        // tab one is update tab
        Intent updateIntent = new Intent(this, ListFilmFilterOfTabActivity.class);
        updateIntent.putExtra("order", "update");
        addTab("tab1", updateIntent);
        // tab two orders by release
        Intent releaseDateIntent = new Intent(this, ListFilmFilterOfTabActivity.class);
        releaseDateIntent.putExtra("order", "release");
        addTab("tab2", releaseDateIntent);

        Intent imdbIntent = new Intent(this, ListFilmFilterOfTabActivity.class);
        imdbIntent.putExtra("order", "imdb");
        addTab("tab3", imdbIntent);

        Intent alphaIntent = new Intent(this, ListFilmFilterOfTabActivity.class);
        alphaIntent.putExtra("order", "name");
        addTab("tab4", alphaIntent);

        // First Tab selected
        tabHost.setCurrentTab(0);
    }

    /**
     * The tag doubles as the indicator label, with the same platform star icon on every tab; the
     * TabHost starts the intent's activity as the tab content.
     */
    private void addTab(String labelId, Intent intent) {
        TabHost.TabSpec spec1 = tabHost.newTabSpec(labelId);
        Drawable icon = getResources().getDrawable(android.R.drawable.star_on);
        spec1.setIndicator(labelId, icon);
        spec1.setContent(intent);
        tabHost.addTab(spec1);
    }

    /**
     * Checks only the button at tabIndex with white text, unchecks the rest with black text, then
     * switches the TabHost; e.g. tabIndex 2 checks imdbTab, unchecks the other three and shows
     * "tab3".
     */
    private void selectTab(int tabIndex) {
        // Array order must match the addTab order so index i names the same tab in both places.
        CheckBox[] tabbtns = new CheckBox[]{dateTab, yearTab, imdbTab, alphaTab};
        for (int i = 0; i < tabbtns.length; i++) {
            if (tabIndex == i) {
                tabbtns[i].setChecked(true);
                tabbtns[i].setTextColor(getResources().getColor(R.color.white));
                continue;
            }
            tabbtns[i].setChecked(false);
            tabbtns[i].setTextColor(getResources().getColor(R.color.black));
        }
        tabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself on click before this runs; selectTab then sets every state
        // explicitly, so tapping the already selected tab leaves it checked.
        switch (v.getId()) {
            case R.id.btn_tab_date:
                selectTab(0);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_tab_year:
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);

                selectTab(1);
                break;
            case R.id.btn_tab_imdb:
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.VISIBLE);

                selectTab(2);
                break;
            case R.id.btn_tab_alpha:
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);

                selectTab(3);
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.imgFilter:
                // Marks the launch with fromFilter=true; any filter name changed there is shown by
                // onResume when this screen comes back.
                Intent intent = new Intent(this, FilterOptionsActivity.class);
                intent.putExtra("fromFilter", true);
                startActivity(intent);
                break;
            case R.id.imgBack_filter:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (filterPrefs != null) {
            String filterName = filterPrefs.getFilterName();
            // Unlike onCreate, an empty stored name is shown as "N/A" here.
            if (filterName.equals(""))
                filterName = "N/A";
            filterText.setText(filterName);
        }
    }
}
