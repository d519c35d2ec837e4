/*
 * Shows the film filter choices in seven groups (categories, countries, types, qualities, sounds,
 * years, subtitles), lets the user clear them, and turns the stored choices into a request string.
 * onCreate binds the rows and loads the option catalog, either from a cached JSON response in
 * PrefsStore or from MovieApi when that cache is empty or more than three days old.
 * loadFilterOptions fills the per-group option lists and sets bLoaded, which lets a tapped row
 * open FilterOptionDetailActivity with that group's options. Each onResume re-reads the saved
 * selections through updateSelectionLabels, which rebuilds the request string and the summary
 * labels. The apply row either broadcasts UPDATE_FILTER or starts FilterActivity, depending on the
 * fromFilter extra.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.td.api.JsonTextResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.GenresItem;
import com.td.ui.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for every row and button, so onClick
 * dispatches on the clicked view's id.
 */
public class FilterOptionsActivity extends Activity implements View.OnClickListener {

    ImageView backImage;

    PrefsStore filterPrefs;
    /**
     * The *Items lists hold the catalog of options parsed from the server response and are handed
     * to the detail screen. The selected* lists hold what PrefsStore currently records as chosen.
     */
    ArrayList<GenresItem> categoryItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> countryItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> genreItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> qualityItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> soundItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> yearItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> subtitleItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedCategories = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedCountries = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedTypes = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedQualities= new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedSounds = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedYears = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedSubtitles= new ArrayList<GenresItem>();
    Button btn_save_selected;
    LinearLayout llfilter_head;
    ViewGroup llcategories,llcountries, llTypes, llQuality, llSound, llyear, llSubtitles;
    TextView categories, countries, types, quality, soundTv, yearTv, subtitlesTv, tvChoose;
    /**
     * fromFilter is replaced in onCreate by the intent extra, which defaults to false. bLoaded
     * stays false until a response with success == 1 reaches loadFilterOptions, and until then
     * group rows ignore taps.
     */
    Boolean fromFilter = true, bLoaded = false;
    /**
     * This dialog is created only when no cached catalog exists, so it can be null when
     * dismissLoading runs.
     */
    ProgressDialog loadingDialog;

    /**
     * Rebuilds everything from PrefsStore rather than from fields, so it reflects choices the
     * detail screen saved while this activity was paused. It writes the combined request string
     * and the display name back to PrefsStore, then refreshes the seven labels.
     */
    private void updateSelectionLabels(){
        String filterNameTemp="";
        // Quality selections come from getFilmTypeToRequest and subtitle selections from
        // getSubEng. Each stored string is parsed into GenresItem objects.
        selectedCategories = GenresItem.parseList(filterPrefs.getCateSetting());
        selectedYears = GenresItem.parseList(filterPrefs.getYearSetting());
        selectedTypes = GenresItem.parseList(filterPrefs.getTypeSetting());
        selectedCountries = GenresItem.parseList(filterPrefs.getCountriesSetting());
        selectedQualities = GenresItem.parseList(filterPrefs.getFilmTypeToRequest());
        selectedSounds  = GenresItem.parseList(filterPrefs.getSoundSetting());
        selectedSubtitles  = GenresItem.parseList(filterPrefs.getSubEng());
        // The order of this list matters: the index i in the loop below decides which label a name
        // joins (0 types, 1 categories, 2 qualities, 3 sounds, 4 subtitles).
        List<ArrayList<GenresItem>> mArrayList = new ArrayList<ArrayList<GenresItem>>();
        mArrayList.add(selectedTypes);
        mArrayList.add(selectedCategories);
        mArrayList.add(selectedQualities);
        mArrayList.add(selectedSounds);
        mArrayList.add(selectedSubtitles);
        String featureRequest="";
        String categoryName="", typeName="", qualityName="", soundName="", subName="";
        String countryName, yearName="", yearRequest="";
        for(int i=0;i<mArrayList.size();i++){
            ArrayList<GenresItem> mItem = mArrayList.get(i);
            for(int j=0;j<mItem.size();j++){
                GenresItem mGenresItem = mItem.get(j);
                if(featureRequest.equals("")){
                    // All five groups share one comma-joined id list. For example, type ids 3 and
                    // categories 7 give "3,7".
                    featureRequest += mGenresItem.id;
                }else{
                    featureRequest += ","+mGenresItem.id;
                }
                // This is a substring test on the joined text, so a name that already appears
                // anywhere inside it, even as part of a longer name, is not appended a second
                // time.
                if(!filterNameTemp.contains(mGenresItem.name)){
                    if(filterNameTemp.equals("")){
                        filterNameTemp += mGenresItem.name;
                    }else{
                        filterNameTemp += ", "+mGenresItem.name;
                    }
                }
                if(i==1){
                    if(categoryName.equals("")){
                        categoryName += mGenresItem.name;
                    }else{
                        categoryName += ", "+mGenresItem.name;
                    }
                }
                if(i==0){
                    if(typeName.equals("")){
                        typeName += mGenresItem.name;
                    }else{
                        typeName += ", "+mGenresItem.name;
                    }
                }
                if(i==2){
                    if(qualityName.equals("")){
                        qualityName += mGenresItem.name;
                    }else{
                        qualityName += ", "+mGenresItem.name;
                    }
                }
                if(i==3){
                    if(soundName.equals("")){
                        soundName += mGenresItem.name;
                    }else{
                        soundName += ", "+mGenresItem.name;
                    }
                }
                if(i==4){
                    if(subName.equals("")){
                        subName += mGenresItem.name;
                    }else{
                        subName += ", "+mGenresItem.name;
                    }
                }
            }
        }
        // Countries and years are kept out of the feature list. Each gets its own comma-joined id
        // list, but both still add to the shared display name.
        String countryRequest = "";
        countryName = "";
        for(int i=0;i<selectedCountries.size();i++){
            GenresItem mGenresItem = selectedCountries.get(i);
            if(countryRequest.equals("")){
                countryRequest += mGenresItem.id;
            }else{
                countryRequest += ","+mGenresItem.id;
            }
            if(!filterNameTemp.contains(mGenresItem.name)){
                if(filterNameTemp.equals("")){
                    filterNameTemp += mGenresItem.name;
                }else{
                    filterNameTemp += ", "+mGenresItem.name;
                }
            }
            if(countryName.equals("")){
                countryName += mGenresItem.name;
            }else{
                countryName += ", "+mGenresItem.name;
            }
        }
        for(int i=0;i<selectedYears.size();i++){
            GenresItem mGenresItem = selectedYears.get(i);
            if(yearRequest.equals("")){
                yearRequest += mGenresItem.id;
            }else{
                yearRequest += ","+mGenresItem.id;
            }
            if(!filterNameTemp.contains(mGenresItem.name)){
                if(filterNameTemp.equals("")){
                    filterNameTemp += mGenresItem.name;
                }else{
                    filterNameTemp += ", "+mGenresItem.name;
                }
            }
            if(yearName.equals("")){
                yearName += mGenresItem.name;
            }else{
                yearName += ", "+mGenresItem.name;
            }
        }
        // Parameters are joined in a fixed order: feature, then year, then country, and "&" is
        // used only after the first non-empty one. For example, features "3,7", year "2012" and
        // country "5" give "feature=3,7&year=2012&country=5". Years alone give "year=2012", and no
        // selections give "".
        String filmFilter = "";
        if(!featureRequest.equals("")){
            filmFilter = "feature="+featureRequest;
        }
        if(!yearRequest.equals("")){
            if(filmFilter.equals("")){
                filmFilter = "year="+yearRequest;
            }else{
                filmFilter += "&year="+yearRequest;
            }
        }
        if(!countryRequest.equals("")){
            if(filmFilter.equals("")){
                filmFilter = "country="+countryRequest;
            }else{
                filmFilter += "&country="+countryRequest;
            }
        }
        filterPrefs.setFilmFilterRequest(filmFilter);
        filterPrefs.setFilterName(filterNameTemp);
        // The two arrays must stay in the same order, pairing each TextView with its text. An
        // empty group shows the R.string.tatca text.
        TextView[] mTxtviews = {categories, countries, types, quality, soundTv, yearTv,subtitlesTv};
        String[] mContents = {categoryName,countryName, typeName, qualityName,soundName, yearName, subName};
        for(int i=0;i<mTxtviews.length;i++){
            if(mContents[i].equals("")){
                mTxtviews[i].setText(getString(R.string.tatca));
            }else{
                mTxtviews[i].setText(mContents[i]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return from the detail screen, so labels and the stored request
        // string always match the latest saved selections.
        updateSelectionLabels();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row ids map to position codes that openFilterDetail understands. Sound is 5, year is
            // 6 and subtitles is 4, so the codes do not follow the row order.
            case R.id.rl_category:
                openFilterDetail(0);
                break;

            case R.id.rl_country:
                openFilterDetail(1);
                break;

            case R.id.rl_type:
                openFilterDetail(2);
                break;

            case R.id.rl_quality:
                openFilterDetail(3);
                break;
            case R.id.rl_sound:
                openFilterDetail(5);
                break;
            case R.id.rl_year:
                openFilterDetail(6);
                break;
            case R.id.rl_sub:
                openFilterDetail(4);
                break;
            case R.id.llFilter:

                // An empty filter name means nothing is selected. The user gets a toast and the
                // activity stays open.
                if (filterPrefs.getFilterName().equals("")) {
                    Toast.makeText(FilterOptionsActivity.this, getString(R.string.chuachonloc), Toast.LENGTH_LONG).show();
                    return;
                }

                // When opened from the filter screen, this activity notifies that screen by
                // broadcast. Otherwise it starts FilterActivity itself. Either way it then
                // finishes.
                if (fromFilter) {
                    sendBroadcast(new Intent("UPDATE_FILTER"));
                } else {
                    startActivity(new Intent(FilterOptionsActivity.this, FilterActivity.class));
                }
                finish();
                break;

            case R.id.imgBack:
                closeActivity();
                break;

            case R.id.btn_save_selected:
                // Writes the text "[]" for every group so later parsing in updateSelectionLabels
                // finds no selections. It clears the display name and request string, then
                // refreshes the labels on the spot instead of waiting for onResume.
                filterPrefs.setCateSetting("[]");
                filterPrefs.setCountriesSetting("[]");
                filterPrefs.setTypeSetting("[]");
                filterPrefs.setFilmTypeToRequest("[]");
                filterPrefs.setSoundSetting("[]");
                filterPrefs.setYearSetting("[]");
                filterPrefs.setSubEng("[]");
                filterPrefs.setFilterName("");
                filterPrefs.setFilmFilterRequest("");
                updateSelectionLabels();
                break;
            default:
                break;
        }
    }
    /**
     * Builds the year options locally, not from the response: 24 entries counting down from 2014
     * to 1991, each with the year as both id and name. The field is replaced by a new list on
     * every call.
     */
    private ArrayList<GenresItem> buildYearItems(){
        yearItems = new ArrayList<GenresItem>();
        for(int i=2014;i>1990;i--){
            yearItems.add(new GenresItem(i+"", i+""));
        }
        return yearItems;
    }
    /**
     * The position code chooses both the options list sent under "filterDetail" and the title, and
     * the code itself is passed as "mPos". Nothing happens before a successful load, because the
     * catalog lists would still be empty.
     */
    private void openFilterDetail(int pos) {

        if (!bLoaded)
            return;

        Intent mIntent = new Intent(FilterOptionsActivity.this, FilterOptionDetailActivity.class);
        if(pos == 0){
            mIntent.putParcelableArrayListExtra("filterDetail", categoryItems);
        }
        if(pos == 1){
            mIntent.putParcelableArrayListExtra("filterDetail", countryItems);
        }
        if(pos == 2){
            mIntent.putParcelableArrayListExtra("filterDetail", genreItems);
        }
        if(pos == 3){
            mIntent.putParcelableArrayListExtra("filterDetail", qualityItems);
        }
        if(pos == 5){
            mIntent.putParcelableArrayListExtra("filterDetail", soundItems);
        }
        if(pos == 6){
            // The year list is rebuilt just before use, so whatever loadFilterOptions put into
            // yearItems is replaced here.
            buildYearItems();
            mIntent.putParcelableArrayListExtra("filterDetail", yearItems);
        }
        if(pos == 4){
            mIntent.putParcelableArrayListExtra("filterDetail", subtitleItems);
        }
        String title = null;
        if (pos == 0) {
            title = getString(R.string.danhmuc);
        }

        if (pos == 1) {
            title = getString(R.string.quocgiaL);
        }

        if (pos == 2) {
            title = getString(R.string.TheloaiL);
        }

        if (pos == 3) {
            title = getString(R.string.ChatluongL);
        }
        if (pos == 5) {
            title = getString(R.string.AmthanhL);
        }
        if (pos == 6) {
            title = getString(R.string.NamL);
        }
        if (pos == 4) {
            title = getString(R.string.PhudeL);
        }
        mIntent.putExtra("title", title);
        mIntent.putExtra("mPos", pos);
        startActivity(mIntent);

        // Android requires overridePendingTransition to be called right after startActivity for
        // the custom animation to apply to that transition.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_film);
        filterPrefs = new PrefsStore(this);
        backImage = (ImageView) findViewById(R.id.imgBack);
        tvChoose = (TextView) findViewById(R.id.tvChoose);
        btn_save_selected = (Button) findViewById(R.id.btn_save_selected);
        llfilter_head = (LinearLayout) findViewById(R.id.llFilter);
        llcategories = (ViewGroup) findViewById(R.id.rl_category);
        llcountries = (ViewGroup) findViewById(R.id.rl_country);
        llTypes = (ViewGroup) findViewById(R.id.rl_type);
        llQuality = (ViewGroup) findViewById(R.id.rl_quality);
        llSubtitles= (ViewGroup) findViewById(R.id.rl_sub);
        llSound = (ViewGroup) findViewById(R.id.rl_sound);
        llyear = (ViewGroup) findViewById(R.id.rl_year);
        categories = (TextView) findViewById(R.id.tv_category);
        countries = (TextView) findViewById(R.id.tv_country);
        types = (TextView) findViewById(R.id.tv_type);
        quality = (TextView) findViewById(R.id.tv_quality);
        soundTv = (TextView) findViewById(R.id.tv_sound);
        yearTv = (TextView) findViewById(R.id.tv_year);
        subtitlesTv = (TextView) findViewById(R.id.tv_sub);
        backImage.setOnClickListener(this);
        tvChoose.setText("Lọc phim");
        btn_save_selected.setVisibility(View.VISIBLE);
        btn_save_selected.setOnClickListener(this);
        btn_save_selected.setText("Bỏ lọc");
        llfilter_head.setOnClickListener(this);
        llcategories.setOnClickListener(this);
        llcountries.setOnClickListener(this);
        llTypes.setOnClickListener(this);
        llQuality.setOnClickListener(this);
        llSubtitles.setOnClickListener(this);
        llSound.setOnClickListener(this);
        llyear.setOnClickListener(this);
        // The extra defaults to false, which makes the apply row start FilterActivity instead of
        // broadcasting.
        fromFilter = getIntent().getBooleanExtra("fromFilter", false);

        // Reload the filter options when nothing is cached or the cache is older than three days
        if (filterPrefs.getDataFilter().equals("") || ( (System.currentTimeMillis() - filterPrefs.getDataFilterDate()) / 1000 > (3 * 24 * 60 * 60))) {
            // The loading dialog appears only when there is no cache at all. A stale cache is
            // still shown at once below, while the refresh runs in the background.
            if (filterPrefs.getDataFilter().equals("")) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                loadingDialog = ProgressDialog.show(FilterOptionsActivity.this, "", "loading...");
                                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        return false;
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            // The response handler calls loadFilterOptions even for a response without success ==
            // 1. That path then shows the error toast and closes the dialog.
            new MovieApi(new JsonTextResponseHandler() {

                @Override
                public void onJsonResult(final JSONObject json) {

                    // A successful response's text and its time are stored before parsing. That
                    // time is what the age check above uses on later launches.
                    try {
                        if (json.optInt("success") == 1) {
                            filterPrefs.setDataFilter(json.toString());
                            filterPrefs.setDataFilterDate(System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                    }

                    // Parsing touches views and toasts, so it is posted to the UI thread in case
                    // the handler is called on another thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadFilterOptions(json);

                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                    // A network error shows a toast and closes the dialog. The option lists keep
                    // whatever the cached data below filled in.
                    Toast.makeText(FilterOptionsActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            }).loadFeatureList();


        }
        // This runs right after the request is started, before any reply. With a stale cache, the
        // lists are filled now from the old data and filled again when the fresh response arrives.
        String data = filterPrefs.getDataFilter();

        if (!data.equals("")) {
            try {
                // A cache that cannot be parsed is ignored silently, and the activity waits for
                // the network result.
                JSONObject mJson = new JSONObject(data);
                loadFilterOptions(mJson);
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The broadcast and closeActivity still
        // run afterward, so the caller is always told to refresh and the closing animation is
        // applied.
        super.onBackPressed();
        sendBroadcast(new Intent("UPDATE_FILTER"));
        closeActivity();
    }

    /**
     * Can run twice in one launch (from the cache, then from the network), so every list is
     * cleared first to avoid duplicates. A missing or non-numeric "success" leaves success at 0,
     * which counts as a failed load.
     */
    final void loadFilterOptions(JSONObject json) {
        dismissLoading();
        int success = 0;
        try {
            success = json.getInt("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryItems.clear();
        countryItems.clear();
        genreItems.clear();
        qualityItems.clear();
        soundItems.clear();
        yearItems.clear();
        subtitleItems.clear();
        if (success == 1) {
            // bLoaded is set before parsing. If a later array is missing or malformed, the
            // JSONException ends parsing partway: earlier groups stay filled, later ones stay
            // empty, and the rows can still be opened.
            bLoaded = true;
            try {

                JSONArray categoriesJsArray = json.getJSONArray("categories");
                for (int i = 0; i < categoriesJsArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = categoriesJsArray.getJSONObject(i);
                    // Every entry must have string fields "optid" and "name". One missing field
                    // throws and stops all the remaining groups.
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    categoryItems.add(mItem);
                }

                JSONArray countriesJsArray = json.getJSONArray("countries");
                for (int i = 0; i < countriesJsArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = countriesJsArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    countryItems.add(mItem);
                }
                JSONArray genresArray = json.getJSONArray("genres");
                for (int i = 0; i < genresArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = genresArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    genreItems.add(mItem);
                }
                JSONArray qualitiesArray = json.getJSONArray("qualities");
                for (int i = 0; i < qualitiesArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = qualitiesArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    qualityItems.add(mItem);
                }
                JSONArray soundsArray = json.getJSONArray("sounds");
                for (int i = 0; i < soundsArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = soundsArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    soundItems.add(mItem);
                }
                JSONArray yearsArray = json.getJSONArray("countries");
                for (int i = 0; i < yearsArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = yearsArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    yearItems.add(mItem);
                }
                JSONArray subtitlesArray = json.getJSONArray("subtitles");
                for (int i = 0; i < subtitlesArray.length(); i++) {
                    GenresItem mItem = new GenresItem();
                    JSONObject mJsItem = subtitlesArray.getJSONObject(i);
                    String id = mJsItem.getString("optid");
                    String name = mJsItem.getString("name");
                    mItem.setId(id);
                    mItem.setName(name);
                    subtitleItems.add(mItem);
                }
            } catch (JSONException e) {
                Toast.makeText(FilterOptionsActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {

            Toast.makeText(FilterOptionsActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The exit animation is set after finish, which is the order Android needs for the override to
     * take effect.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);

    }

    /**
     * Posts the dismissal to the UI thread so callers on any thread can use it. The null and
     * isShowing checks cover launches where the dialog was never shown or is already closed.
     */
    final void dismissLoading() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }

    }

}
