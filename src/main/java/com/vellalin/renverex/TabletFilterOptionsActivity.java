/*
 * Lets a tablet user pick film filter options across seven groups (category, country, type,
 * quality, subtitles, sound, year), saves each group's choices in PrefsStore and builds a request
 * string and a display name from them. onCreate loads the option catalogue from a cached JSON
 * string or from MovieApi, and parseOptions fills one list per group. Tapping a row calls
 * showOptions, which copies that group into currentItems, the list the shared adapter shows, and
 * restores its checks from prefs. Each item tap toggles checkedItems; saveSelection then writes
 * the group back and updateSummary rebuilds the request and row labels. A tab number in currentTab
 * must mean the same group in onClick, showOptions and saveSelection.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.td.api.JsonTextResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.GenresItem;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletFilterOptionsActivity extends Activity implements View.OnClickListener {
    ImageView backImage;
    Button clearButton;
    /**
     * One list per group, filled by parseOptions and copied into currentItems by showOptions.
     */
    ArrayList<GenresItem> countryItems = new ArrayList<GenresItem>();
    LinearLayout filterLayout;
    ViewGroup categoryRow;
    TextView categoryText;
    ViewGroup countryRow;
    TextView countryText;
    /**
     * This same list instance is handed to FilterAdapter in onCreate, so showOptions refills it
     * with clear and addAll; assigning a new list here would leave the adapter showing the old
     * one.
     */
    ArrayList<GenresItem> currentItems = new ArrayList<GenresItem>();
    /**
     * Group on screen: 0 category, 1 country, 2 type, 3 quality, 4 subtitles, 5 sound, 6 year. It
     * stays -1 until showOptions first runs, and saveSelection does nothing while it is -1.
     */
    int currentTab = -1;
    /**
     * Set only by a successful parseOptions; showOptions ignores row taps until then.
     */
    Boolean dataLoaded = false;
    ArrayList<GenresItem> genreItems = new ArrayList<GenresItem>();
    ViewGroup typeRow;
    TextView typeText;
    ListView optionList;
    ViewGroup qualityRow;
    TextView qualityText;
    ViewGroup subtitleRow;
    TextView subtitleText;
    ViewGroup soundRow;
    TextView soundText;
    ViewGroup yearRow;
    TextView yearText;
    TextView titleText;
    ArrayList<GenresItem> qualityItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> subtitleItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> soundItems = new ArrayList<GenresItem>();
    ArrayList<GenresItem> yearItems = new ArrayList<GenresItem>();
    PrefsStore prefs;
    ArrayList<GenresItem> categoryItems = new ArrayList<GenresItem>();
    /**
     * Rebuilt from prefs on every updateSummary call, so these mirror the saved settings rather
     * than the checks currently on screen.
     */
    ArrayList<GenresItem> selectedCategories = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedCountries = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedGenres = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedQualities = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedSounds = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedYears = new ArrayList<GenresItem>();
    ArrayList<GenresItem> selectedSubtitles = new ArrayList<GenresItem>();
    /**
     * Overwritten in onCreate from the intent extra, which defaults to false; it decides whether
     * applying the filter broadcasts or starts TabletFilterActivity.
     */
    Boolean fromFilter = true;
    /**
     * Check state per item id for the group on screen, shared with the adapter; an id missing from
     * the table counts as unchecked.
     */
    Hashtable<String, Boolean> checkedItems = new Hashtable<String, Boolean>();
    ProgressDialog progressDialog;
    FilterAdapter optionAdapter;
    TextView headerText;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.tablet_activity_filter_film);
        prefs = new PrefsStore(this);
        backImage = findViewById(R.id.imgBack);
        titleText = findViewById(R.id.tvChoose);
        clearButton = findViewById(R.id.btn_save_selected);
        filterLayout = findViewById(R.id.llFilter);
        categoryRow = findViewById(R.id.rl_category);
        countryRow = findViewById(R.id.rl_country);
        typeRow = findViewById(R.id.rl_type);
        qualityRow = findViewById(R.id.rl_quality);
        subtitleRow = findViewById(R.id.rl_sub);
        soundRow = findViewById(R.id.rl_sound);
        yearRow = findViewById(R.id.rl_year);
        categoryText = findViewById(R.id.tv_category);
        countryText = findViewById(R.id.tv_country);
        typeText = findViewById(R.id.tv_type);
        qualityText = findViewById(R.id.tv_quality);
        soundText = findViewById(R.id.tv_sound);
        yearText = findViewById(R.id.tv_year);
        subtitleText = findViewById(R.id.tv_sub);
        headerText = findViewById(R.id.filte_title);
        headerText.setText("DANH M\u00e1\u00bb\u00a4C");

        optionList = findViewById(R.id.list);
        backImage.setOnClickListener(this);
        titleText.setText(getString(R.string.filter_film));
        clearButton.setVisibility(android.view.View.VISIBLE);
        clearButton.setOnClickListener(this);
        clearButton.setText(getString(R.string.choose_clear));
        filterLayout.setOnClickListener(this);
        categoryRow.setOnClickListener(this);
        countryRow.setOnClickListener(this);
        typeRow.setOnClickListener(this);
        qualityRow.setOnClickListener(this);
        subtitleRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        yearRow.setOnClickListener(this);
        fromFilter = getIntent().getBooleanExtra("fromFilter", false);
        // Reload the filter options when nothing is cached or the cache is older than three days
        if (prefs.getDataFilter().equals("") || (System.currentTimeMillis() - prefs.getDataFilterDate()) / 1000 > 259200) {
            // The progress dialog appears only when no cache exists; with a stale but present
            // cache the reload runs without it while the cached options are shown.
            if (prefs.getDataFilter().equals("")) {
                try {
                    runOnUiThread(new Runnable() {

                        // Any key event while loading dismisses the dialog, and returning false
                        // leaves the key event unconsumed.
                        class DismissOnKey implements DialogInterface.OnKeyListener {
                            DismissOnKey() {
                            }

                            @Override
                            public boolean onKey(DialogInterface dialog, int arg1, KeyEvent event) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                                return false;
                            }
                        }

                        @Override
                        public void run() {
                            try {
                                progressDialog = ProgressDialog.show(TabletFilterOptionsActivity.this, "", "loading...");
                                progressDialog.setOnKeyListener(new DismissOnKey());
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
            // On error it shows the load-error toast and closes the dialog; on a result it caches
            // a successful reply and reparses on the UI thread.
            final JsonTextResponseHandler cb = new JsonTextResponseHandler() {
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    Toast.makeText(TabletFilterOptionsActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
                    dismissProgress();
                }

                @Override
                public void onJsonResult(final JSONObject obj) {
                    try {
                        // A successful reply is cached with the current time, so the age check
                        // above restarts from this moment.
                        if (obj.optInt("success") == 1) {
                            prefs.setDataFilter(obj.toString());
                            prefs.setDataFilterDate(System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                    }
                    // Parsing runs even when success is not 1, in which case parseOptions clears
                    // the option lists and shows the error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseOptions(obj);
                        }
                    });
                }
            };
            new MovieApi(cb).loadFeatureList();
        }
        // The cached string is parsed at once, so a stale cache still fills the lists; a later
        // network reply goes through parseOptions again and replaces them because it clears each
        // list first.
        String result = prefs.getDataFilter();
        if (!result.equals("")) {
            try {
                parseOptions(new JSONObject(result));
            } catch (Exception e2) {
            }
        }
        // Created after any cached parse, so it wraps currentItems and checkedItems as
        // showOptions(0) already filled them.
        optionAdapter = new FilterAdapter(this, currentItems, checkedItems);
        optionList.setAdapter(optionAdapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles the tapped id; the first tap on an id that is not yet in the table
                // checks it.
                GenresItem item = currentItems.get(position);
                if (checkedItems.containsKey(item.id)) {
                    checkedItems.put(item.id, !checkedItems.get(item.id));
                } else {
                    checkedItems.put(item.id, true);
                }
                optionAdapter.notifyDataSetChanged();
                // The save and summary work is posted back to the UI thread from a new thread, so
                // it runs after this click callback returns, against the checks just toggled.
                new Thread(new Runnable() {

                    class ApplySelection implements Runnable {
                        ApplySelection() {
                        }

                        @Override
                        public void run() {
                            saveSelection();
                            updateSummary();
                        }
                    }

                    @Override
                    public void run() {
                        runOnUiThread(new ApplySelection());
                    }
                }).start();
            }
        });
    }

    /**
     * Rebuilds the server request string, the filter display name and the seven row labels from
     * the saved JSON settings alone. Because it reads only prefs, it also serves to refresh after
     * clearing and on resume.
     */
    final void updateSummary() {
        String filterName = "";
        selectedCategories = GenresItem.parseList(prefs.getCateSetting());
        selectedYears = GenresItem.parseList(prefs.getYearSetting());
        selectedGenres = GenresItem.parseList(prefs.getTypeSetting());
        selectedCountries = GenresItem.parseList(prefs.getCountriesSetting());
        selectedQualities = GenresItem.parseList(prefs.getFilmTypeToRequest());
        selectedSounds = GenresItem.parseList(prefs.getSoundSetting());
        selectedSubtitles = GenresItem.parseList(prefs.getSubEng());
        // All of these groups are sent to the server as "feature" ids
        ArrayList<ArrayList<GenresItem>> groups = new ArrayList<>();
        groups.add(selectedGenres);
        groups.add(selectedCategories);
        groups.add(selectedQualities);
        groups.add(selectedSounds);
        groups.add(selectedSubtitles);
        String featureIds = "";
        String categoryNames = "";
        String genreNames = "";
        String qualityNames = "";
        String soundNames = "";
        String subtitleNames = "";
        // The position in groups, not the tab number, drives the i checks below: 0 genres, 1
        // categories, 2 qualities, 3 sounds, 4 subtitles.
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<GenresItem> group = groups.get(i);
            for (int k = 0; k < group.size(); k++) {
                GenresItem item = group.get(k);
                // Ids are joined with commas in group order; for example genres 3 and 9 then
                // quality 12 give 3,9,12.
                if (featureIds.equals("")) {
                    featureIds = featureIds + item.id;
                } else {
                    featureIds = featureIds + "," + item.id;
                }
                // A name is skipped when it already appears anywhere in filterName as a substring,
                // so a name repeated across groups appears once; for example a later Drama is
                // dropped if filterName already reads Action, Drama.
                if (!filterName.contains(item.name)) {
                    if (filterName.equals("")) {
                        filterName = filterName + item.name;
                    } else {
                        filterName = filterName + ", " + item.name;
                    }
                }
                if (i == 1) {
                    if (categoryNames.equals("")) {
                        categoryNames = categoryNames + item.name;
                    } else {
                        categoryNames = categoryNames + ", " + item.name;
                    }
                }
                if (i == 0) {
                    if (genreNames.equals("")) {
                        genreNames = genreNames + item.name;
                    } else {
                        genreNames = genreNames + ", " + item.name;
                    }
                }
                if (i == 2) {
                    if (qualityNames.equals("")) {
                        qualityNames = qualityNames + item.name;
                    } else {
                        qualityNames = qualityNames + ", " + item.name;
                    }
                }
                if (i == 3) {
                    if (soundNames.equals("")) {
                        soundNames = soundNames + item.name;
                    } else {
                        soundNames = soundNames + ", " + item.name;
                    }
                }
                if (i == 4) {
                    if (subtitleNames.equals("")) {
                        subtitleNames = subtitleNames + item.name;
                    } else {
                        subtitleNames = subtitleNames + ", " + item.name;
                    }
                }
            }
        }
        String countryIds = "";
        String countryNames = "";
        // Countries and years keep their own id lists and request parameters but add to the same
        // filterName with the same substring check.
        for (int i = 0; i < selectedCountries.size(); i++) {
            GenresItem item = selectedCountries.get(i);
            if (countryIds.equals("")) {
                countryIds = countryIds + item.id;
            } else {
                countryIds = countryIds + "," + item.id;
            }
            if (!filterName.contains(item.name)) {
                if (filterName.equals("")) {
                    filterName = filterName + item.name;
                } else {
                    filterName = filterName + ", " + item.name;
                }
            }
            if (countryNames.equals("")) {
                countryNames = countryNames + item.name;
            } else {
                countryNames = countryNames + ", " + item.name;
            }
        }
        String yearIds = "";
        String yearNames = "";
        for (int i = 0; i < selectedYears.size(); i++) {
            GenresItem item = selectedYears.get(i);
            if (yearIds.equals("")) {
                yearIds = yearIds + item.id;
            } else {
                yearIds = yearIds + "," + item.id;
            }
            if (!filterName.contains(item.name)) {
                if (filterName.equals("")) {
                    filterName = filterName + item.name;
                } else {
                    filterName = filterName + ", " + item.name;
                }
            }
            if (yearNames.equals("")) {
                yearNames = yearNames + item.name;
            } else {
                yearNames = yearNames + ", " + item.name;
            }
        }
        // Parameters are added in the fixed order feature, year, country, joined with &. For
        // example features 3,9, year 2010 and country 4 give feature=3,9&year=2010&country=4, and
        // no selection at all gives an empty string.
        String request;
        if (!featureIds.equals("")) {
            request = "feature=" + featureIds;
        } else {
            request = "";
        }
        if (!yearIds.equals("")) {
            if (request.equals("")) {
                request = "year=" + yearIds;
            } else {
                request = request + "&year=" + yearIds;
            }
        }
        if (!countryIds.equals("")) {
            if (request.equals("")) {
                request = "country=" + countryIds;
            } else {
                request = request + "&country=" + countryIds;
            }
        }
        prefs.setFilmFilterRequest(request);
        prefs.setFilterName(filterName);
        // views and texts are paired by index, so both arrays must keep the same order; a group
        // with no selection shows R.string.tatca.
        TextView[] views = {categoryText, countryText, typeText, qualityText, soundText, yearText, subtitleText};
        String[] texts = {categoryNames, countryNames, genreNames, qualityNames, soundNames, yearNames, subtitleNames};
        for (int i = 0; i < views.length; i++) {
            String text = texts[i];
            if (text.equals("")) {
                views[i].setText(getString(R.string.tatca));
            } else {
                views[i].setText(text);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels from prefs each time the screen returns to the foreground.
        updateSummary();
    }

    /**
     * Writes the checked items of the group on screen to that group's setting as a JSON array of
     * opid and name; for example a checked item with id 5 named A gives [{"opid":"5","name":"A"}].
     * Unchecked items are left out, so unchecking everything stores [].
     */
    final void saveSelection() {
        if (currentTab >= 0) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < currentItems.size(); i++) {
                try {
                    GenresItem item = currentItems.get(i);
                    // containsKey is checked first because get returns null for an id never
                    // toggled, and unboxing null would throw.
                    if (checkedItems.containsKey(item.id) && checkedItems.get(item.id)) {
                        JSONObject j = new JSONObject();
                        j.put("opid", item.id.toString());
                        j.put("name", item.name.toString());
                        arr.put(j);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String dataSave = "" + arr;
            // Case numbers must match showOptions, which reads the same setting for each tab.
            switch (currentTab) {
                case 0:
                    prefs.setCateSetting(dataSave);
                    return;
                case 1:
                    prefs.setCountriesSetting(dataSave);
                    return;
                case 2:
                    prefs.setTypeSetting(dataSave);
                    return;
                case 3:
                    prefs.setFilmTypeToRequest(dataSave);
                    return;
                case 4:
                    prefs.setSubEng(dataSave);
                    return;
                case 5:
                    prefs.setSoundSetting(dataSave);
                    return;
                case 6:
                    prefs.setYearSetting(dataSave);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Resets every group's setting to an empty JSON array along with the derived name and
            // request, then recomputes the labels, which all fall back to R.string.tatca.
            // currentTab is kept, so the open list stays on screen with no checks.
            case R.id.btn_save_selected:
                prefs.setCateSetting("[]");
                prefs.setCountriesSetting("[]");
                prefs.setTypeSetting("[]");
                prefs.setFilmTypeToRequest("[]");
                prefs.setYearSetting("[]");
                prefs.setSubEng("[]");
                prefs.setSoundSetting("[]");
                prefs.setFilterName("");
                prefs.setFilmFilterRequest("");
                updateSummary();
                checkedItems.clear();
                optionAdapter.notifyDataSetChanged();
                return;
            case R.id.imgBack:
                closeActivity();
                return;
            case R.id.llFilter:
                // An empty filterName means updateSummary found no named selection, so the toast
                // is shown and the screen stays open.
                if (prefs.getFilterName().equals("")) {
                    Toast.makeText(this, getString(R.string.chuachonloc), Toast.LENGTH_LONG).show();
                    return;
                }
                // When opened from the filter screen, a broadcast asks that screen to update;
                // otherwise a new TabletFilterActivity is started. Either way this screen then
                // finishes.
                if (fromFilter) {
                    sendBroadcast(new Intent("UPDATE_TABLET_FILTER"));
                } else {
                    startActivity(new Intent(this, TabletFilterActivity.class));
                }
                finish();
                return;
            // Row ids map to tab numbers 0 to 6; quality is 3, subtitles 4 and sound 5, which
            // differs from the order the rows are wired in onCreate.
            case R.id.rl_category:
                showOptions(0);
                return;
            case R.id.rl_country:
                showOptions(1);
                return;
            case R.id.rl_quality:
                showOptions(3);
                return;
            case R.id.rl_sound:
                showOptions(5);
                return;
            case R.id.rl_sub:
                showOptions(4);
                return;
            case R.id.rl_type:
                showOptions(2);
                return;
            case R.id.rl_year:
                showOptions(6);
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing until options have loaded. It replaces the list contents with the chosen group,
     * sets the header, then marks each id found under opid in that group's saved setting as
     * checked. currentTab is set before the parse, so later taps save into this group even when
     * the saved JSON cannot be read; the list then just shows no checks.
     */
    private void showOptions(int requestCode) {
        if (dataLoaded) {
            String choiceSav = "[]";
            currentItems.clear();
            checkedItems.clear();
            if (requestCode == 0) {
                currentItems.addAll(categoryItems);
                headerText.setText(getString(R.string.danhmuc));
                choiceSav = prefs.getCateSetting();
            }
            if (requestCode == 1) {
                currentItems.addAll(countryItems);
                headerText.setText(getString(R.string.quocgiaL));
                choiceSav = prefs.getCountriesSetting();
            }
            if (requestCode == 2) {
                currentItems.addAll(genreItems);
                headerText.setText(getString(R.string.TheloaiL));
                choiceSav = prefs.getTypeSetting();
            }
            if (requestCode == 3) {
                currentItems.addAll(qualityItems);
                headerText.setText(getString(R.string.ChatluongL));
                choiceSav = prefs.getFilmTypeToRequest();
            }
            if (requestCode == 5) {
                currentItems.addAll(soundItems);
                headerText.setText(getString(R.string.AmthanhL));
                choiceSav = prefs.getSoundSetting();
            }
            if (requestCode == 6) {
                // The year list is built here rather than taken from the server: i runs from 2014
                // down while above 1990, giving 24 entries from 2014 to 1991, each with its id and
                // name equal to the year.
                yearItems = new ArrayList<GenresItem>();
                int i = 2014;
                while (i > 1990) {
                    yearItems.add(new GenresItem("" + i, "" + i));
                    i--;
                }
                currentItems.addAll(yearItems);
                headerText.setText(getString(R.string.NamL));
                choiceSav = prefs.getYearSetting();
            }
            if (requestCode == 4) {
                currentItems.addAll(subtitleItems);
                headerText.setText(getString(R.string.PhudeL));
                choiceSav = prefs.getSubEng();
            }
            currentTab = requestCode;
            try {
                JSONArray list = new JSONArray(choiceSav);
                for (int i2 = 0; i2 < list.length(); i2++) {
                    String itID = list.getJSONObject(i2).getString("opid");
                    checkedItems.put(itID, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Broadcasts UPDATE_FILTER after the default back handling, then finishes with the custom
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendBroadcast(new Intent("UPDATE_FILTER"));
        closeActivity();
    }

    /**
     * Refills every group list from a server-style reply. The lists are cleared before success is
     * checked, so a reply whose success is missing or not 1 leaves them empty and shows the
     * load-error toast, while dataLoaded keeps any earlier true.
     */
    final void parseOptions(JSONObject object) {
        // The dialog is dismissed first so it closes whatever the outcome.
        dismissProgress();
        int i;
        try {
            i = object.getInt("success");
        } catch (Exception e) {
            i = 0;
            e.printStackTrace();
        }
        categoryItems.clear();
        countryItems.clear();
        genreItems.clear();
        qualityItems.clear();
        soundItems.clear();
        yearItems.clear();
        subtitleItems.clear();
        if (i == 1) {
            // Set before any key is read, so if a key below is missing, the groups filled so far
            // stay usable, later ones stay empty, and the catch shows the toast.
            dataLoaded = true;
            try {
                JSONArray item;
                GenresItem bean;
                JSONObject j;
                String id;
                String name;
                item = object.getJSONArray("categories");
                for (int i2 = 0; i2 < item.length(); i2++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i2);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    categoryItems.add(bean);
                }
                // The first group is shown as soon as categories are ready, but only if no group
                // is on screen yet. When this runs from the cached parse in onCreate,
                // optionAdapter is still null, so the notify at the end of showOptions throws here
                // after currentItems and checkedItems are already filled; the adapter created
                // afterwards shows them.
                try {
                    if (currentItems.size() == 0) {
                        showOptions(0);
                    }
                } catch (Exception e2) {
                }
                item = object.getJSONArray("countries");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    countryItems.add(bean);
                }
                item = object.getJSONArray("genres");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    genreItems.add(bean);
                }
                item = object.getJSONArray("qualities");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    qualityItems.add(bean);
                }
                item = object.getJSONArray("sounds");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    soundItems.add(bean);
                }
                item = object.getJSONArray("countries");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    yearItems.add(bean);
                }
                item = object.getJSONArray("subtitles");
                for (i = 0; i < item.length(); i++) {
                    bean = new GenresItem();
                    j = item.getJSONObject(i);
                    id = j.getString("optid");
                    name = j.getString("name");
                    bean.setId(id);
                    bean.setName(name);
                    subtitleItems.add(bean);
                }
                return;
            } catch (JSONException e3) {
                Toast.makeText(this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
                e3.printStackTrace();
                return;
            }
        }
        Toast.makeText(this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
    }

    /**
     * overridePendingTransition is called right after finish so that closing uses these
     * animations.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Posts the dismissal to the UI thread, so callers on any thread can use it. The null check
     * covers runs where the dialog was never created because a cache existed.
     */
    final void dismissProgress() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
