/*
 * Lets the user pick items for one filter category from a list of GenresItem passed in the intent,
 * with the category chosen by the "mPos" extra (0 to 6), and stores the picks in PrefsStore.
 * onCreate parses the saved JSON array of opid/name entries for that category into selectedIds,
 * which FilterAdapter shares for display. Item clicks toggle entries in selectedIds and the save
 * button clears them all. onPause writes back each listed item whose id maps to true, so leaving
 * by the back arrow, the back key or any other way stores the current state.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.td.beans.GenresItem;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterOptionDetailActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced in onCreate by the intent's "filterDetail" parcelable list; the list rows and
     * onPause both follow its order.
     */
    ArrayList<GenresItem> genres = new ArrayList<>();

    /**
     * Selection by item id, true meaning selected; toggled-off ids stay as false, and stored ids
     * absent from genres are loaded but never written back.
     */
    Hashtable<String, Boolean> selectedIds = new Hashtable<String, Boolean>();

    FilterAdapter adapter;
    ListView listView;
    ImageView backButton;
    TextView titleText;
    Button saveButton;
    String title;

    /**
     * Category index from "mPos"; picks which PrefsStore getter and setter pair onCreate and
     * onPause use.
     */
    int position = 0;

    PrefsStore filterPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_detail_item);

        filterPrefs = new PrefsStore(FilterOptionDetailActivity.this);

        title = getIntent().getStringExtra("title");
        genres = getIntent().getParcelableArrayListExtra("filterDetail");
        position = getIntent().getIntExtra("mPos", 0);

        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.tvChoose);
        saveButton = (Button) findViewById(R.id.btn_save_selected);
        listView = (ListView) findViewById(R.id.listDetailFilter);
        saveButton.setVisibility(View.VISIBLE);
        // This button clears every selection rather than saving; see onClick.
        saveButton.setText("Bỏ lọc");

        titleText.setText(title);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // An empty JSON array by default, so a position outside 0 to 6 parses to no selections.
        String sValues = "[]";
        switch (position) {
            case 0:
                sValues = filterPrefs.getCateSetting();
                break;
            case 1:
                sValues = filterPrefs.getCountriesSetting();
                break;
            case 2:
                sValues = filterPrefs.getTypeSetting();
                break;
            case 3:
                sValues = filterPrefs.getFilmTypeToRequest();
                break;
            case 4:
                sValues = filterPrefs.getSubEng();
                break;
            case 5:
                sValues = filterPrefs.getSoundSetting();
                break;
            case 6:
                sValues = filterPrefs.getYearSetting();
                break;
            default:
                break;
        }

        // Each stored entry needs an "opid" string; a bad string or entry stops the loop there,
        // keeping the ids already read, and the exception is only logged.
        try {
            JSONArray array = new JSONArray(sValues);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String opid = obj.getString("opid");
                selectedIds.put(opid, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter gets the same selectedIds table, so changes made in onItemClick and onClick
        // show after notifyDataSetChanged.
        adapter = new FilterAdapter(FilterOptionDetailActivity.this, genres, selectedIds);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                close();
                break;
            case R.id.btn_save_selected:
                // Empties the shared table; onPause then stores an empty array for this category.
                selectedIds.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Rebuilt in genres order with only ids mapped to true, each carrying opid and name so
        // onCreate can reload it; e.g. items A and B with A true and B false give one entry for A.
        JSONArray array = new JSONArray();
        for (int i = 0; i < genres.size(); i++) {
            try {
                GenresItem model = genres.get(i);
                // A failure on one item, such as a null id or name, is logged and skips only that
                // item.
                if (selectedIds.containsKey(model.id) && selectedIds.get(model.id) == true) {
                    JSONObject object  = new JSONObject();
                    object.put("opid", model.id.toString());
                    object.put("name", model.name.toString());
                    array.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String sjson = String.valueOf(array);
        // The same index-to-setting mapping as the read in onCreate; the two switches must stay in
        // step.
        switch (position) {
            case 0:
                filterPrefs.setCateSetting(sjson);
                break;
            case 1:
                filterPrefs.setCountriesSetting(sjson);
                break;
            case 2:
                filterPrefs.setTypeSetting(sjson);
                break;
            case 3:
                filterPrefs.setFilmTypeToRequest(sjson);
                break;
            case 4:
                filterPrefs.setSubEng(sjson);
                break;
            case 5:
                filterPrefs.setSoundSetting(sjson);
                break;
            case 6:
                filterPrefs.setYearSetting(sjson);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * Finishes with custom enter and exit animations.
     */
    private void close() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position,
                            long arg3) {
        // The first tap on an id not in the table selects it; later taps flip the stored value,
        // e.g. true, then false, then true.
        GenresItem genre = genres.get(position);

        if(selectedIds.containsKey(genre.id)){
            boolean mCheck = selectedIds.get(genre.id);
            selectedIds.put(genre.id, !mCheck);
        }else{
            selectedIds.put(genre.id, true);
        }
        adapter.notifyDataSetChanged();
    }
}
