/*
 * Runs a film search and shows the results in four tabs. Each tab hosts
 * TabletListFilmOfTabActivity with a different "order" extra: update, release, imdb or name. A
 * TextWatcher copies the input into keyword, and the editor action posts searchRunnable with a 100
 * ms delay. The first run builds the tabs, and later runs broadcast "UPDATE_TABLET_SEARCH" with
 * the new keyword. Four checkboxes act as the tab selectors: they stay disabled until the first
 * search, then onClick switches the tab through selectTab and toggles four divider images.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.td.ui.PrefsStore;

public class TabletSearchActivity extends TabActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_list_film_search_screen_tabhost);
        session = new PrefsStore(this);
        init();
	}
    /**
     * Divider images between the checkboxes, shown or hidden by onClick according to which
     * checkbox is selected.
     */
    ImageView line1Image, line2Image, line3Image, line4Image;
    CheckBox dateCheckBox, yearCheckBox, imdbCheckBox, alphaCheckBox;
    TabHost tabHost;
    EditText keywordInput;
    View cancelText;
    PrefsStore session;
    ViewGroup filterScreen;
    ViewGroup searchScreen;
    ViewGroup centerLayout;
    ViewGroup bottomLayout;
    ViewGroup centerFrame;
    View clearButton;
    /**
     * Overwritten on every text change, then read by searchRunnable and copied into each tab's
     * intent when the tabs are built.
     */
    public String keyword = "";
    /**
     * Stays false until the first search has run, and while it is false onClick ignores every
     * checkbox.
     */
    Boolean tabsEnabled = false;

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.avar1)
            .showImageOnFail(R.drawable.avar1).build();


    Handler handler = new Handler();

    /**
     * Posted on the handler created with this activity, so it runs on the main looper.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty keyword returns before any tab or view change.
            if (keyword == null || keyword.equals(""))
                return;
            // tabHost is null only before the first search, because setupTabs is what assigns it.
            if (tabHost == null) {
                setupTabs();
            } else {
                // the tabs already exist, so they are told about the new keyword
                String name = "UPDATE_TABLET_SEARCH";
                // The intent extras carry only the keyword the tabs were created with, so later
                // keywords reach the tab activities only through this broadcast.
                Intent result = new Intent(name);
                result.putExtra("keyword", keyword);
                sendBroadcast(result);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    centerLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            });

            // Drops any copy of this runnable that is still queued, so a burst of editor actions
            // results in one search.
            handler.removeCallbacks(searchRunnable);
            if (!tabsEnabled) {
                tabsEnabled = true;
                setTabsEnabled(true);
            }
        }
    };

    /**
     * Tab index order (update, release, imdb, name) must match the checkbox order used in
     * selectTab: date, year, imdb, alpha.
     */
    final void setupTabs() {
        tabHost = getTabHost();
        Intent tab1 = new Intent(this, TabletListFilmOfTabActivity.class);
        tab1.putExtra("order", "update");
        tab1.putExtra("keyword", keyword);
        tab1.putExtra("activity", "search");
        addTab("tab1", tab1);

        Intent tab2 = new Intent(this, TabletListFilmOfTabActivity.class);
        tab2.putExtra("order", "release");
        tab2.putExtra("keyword", keyword);
        tab2.putExtra("activity", "search");
        addTab("tab2", tab2);

        Intent tab3 = new Intent(this, TabletListFilmOfTabActivity.class);
        tab3.putExtra("order", "imdb");
        tab3.putExtra("keyword", keyword);
        tab3.putExtra("activity", "search");
        addTab("tab3", tab3);

        Intent tab4 = new Intent(this, TabletListFilmOfTabActivity.class);
        tab4.putExtra("order", "name");
        tab4.putExtra("keyword", keyword);
        tab4.putExtra("activity", "search");
        addTab("tab4", tab4);

        tabHost.setCurrentTab(0);
    }

    private void addTab(String name, Intent activity) {
        TabHost.TabSpec spec = tabHost.newTabSpec(name);
        // The indicator uses the tab's name with the system star_on drawable.
        spec.setIndicator(name, getResources().getDrawable(android.R.drawable.star_on));
        spec.setContent(activity);
        tabHost.addTab(spec);
    }

    /**
     * Switches all four selector checkboxes on or off together.
     */
    final void setTabsEnabled(boolean state) {
        CheckBox[] checkBoxes = new CheckBox[] {
                dateCheckBox, yearCheckBox, imdbCheckBox, alphaCheckBox };
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setEnabled(state);
        }
    }

    /**
     * Checks only the checkbox at index, giving it white text and the others black, then switches
     * the tab. An exception from setCurrentTab is printed and ignored.
     */
    private void selectTab(int index) {
        CheckBox[] checkBoxes = new CheckBox[] {
                dateCheckBox, yearCheckBox, imdbCheckBox, alphaCheckBox };
        for (int i = 0; i < checkBoxes.length; i++) {
            if (index == i) {
                checkBoxes[i].setChecked(true);
                checkBoxes[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                checkBoxes[i].setChecked(false);
                checkBoxes[i].setTextColor(getResources().getColor(R.color.black));
            }
        }

        try {
            tabHost.setCurrentTab(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() {
        dateCheckBox = (CheckBox) findViewById(R.id.btn_tab_date);
        yearCheckBox = (CheckBox) findViewById(R.id.btn_tab_year);
        imdbCheckBox = (CheckBox) findViewById(R.id.btn_tab_imdb);
        alphaCheckBox = (CheckBox) findViewById(R.id.btn_tab_alpha);
        keywordInput = (EditText) findViewById(R.id.txtDealSearch);
        // Asks for the soft keyboard as soon as the input field is found, before the rest of the
        // screen is set up.
        showKeyboard();

        searchScreen = (ViewGroup) findViewById(R.id.ll_search_screen);
        filterScreen = (ViewGroup) findViewById(R.id.ll_filter_screen);
        centerLayout = (ViewGroup) findViewById(R.id.ll_center);
        centerFrame = (ViewGroup) findViewById(R.id.fl_center);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        // At first only the search bar shows. The results area and bottom bar become visible after
        // a search runs and hide again when the text is cleared.
        searchScreen.setVisibility(View.VISIBLE);
        filterScreen.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        cancelText = findViewById(R.id.tvCancel);
        clearButton = findViewById(R.id.btn_clears);

        line1Image = (ImageView) findViewById(R.id.img_line1);
        line2Image = (ImageView) findViewById(R.id.img_line2);
        line3Image = (ImageView) findViewById(R.id.img_line3);
        line4Image = (ImageView) findViewById(R.id.img_line4);
        line1Image.setVisibility(View.GONE);

        setTabsEnabled(false);
        // The date checkbox starts checked, matching tab 0, which setupTabs selects.
        dateCheckBox.setChecked(true);
        dateCheckBox.setTextColor(getResources().getColor(R.color.white));

        // Keeps the soft keyboard showing whenever this window has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dateCheckBox.setOnClickListener(this);
        yearCheckBox.setOnClickListener(this);
        imdbCheckBox.setOnClickListener(this);
        alphaCheckBox.setOnClickListener(this);

        cancelText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        centerFrame.setOnClickListener(this);

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                // A non-empty field cancels any pending search and schedules a new one in 100 ms.
                // An empty field only shows the chuanhaptukhoa toast. Returning false lets the
                // editor's default action handling continue.
                if (keywordInput.length() > 0) {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 100);
                } else {
                    Toast.makeText(TabletSearchActivity.this,
                        getString(R.string.chuanhaptukhoa),
                        Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Clearing the text hides the clear button and the results area and shows the
                // keyboard again. The tabs and tabsEnabled are left as they are.
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    showKeyboard();
                    clearButton.setVisibility(View.GONE);
                    centerLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_date:
                if (!tabsEnabled) break;
                line1Image.setVisibility(View.GONE);
                line2Image.setVisibility(View.VISIBLE);
                line3Image.setVisibility(View.VISIBLE);
                line4Image.setVisibility(View.VISIBLE);
                selectTab(0);
                break;
            case R.id.btn_tab_year:
                if (!tabsEnabled) break;
                line1Image.setVisibility(View.GONE);
                line2Image.setVisibility(View.GONE);
                line3Image.setVisibility(View.VISIBLE);
                line4Image.setVisibility(View.VISIBLE);
                selectTab(1);
                break;
            case R.id.btn_tab_imdb:
                if (!tabsEnabled) break;
                line1Image.setVisibility(View.VISIBLE);
                line2Image.setVisibility(View.GONE);
                line3Image.setVisibility(View.GONE);
                line4Image.setVisibility(View.VISIBLE);
                selectTab(2);
                break;
            case R.id.btn_tab_alpha:
                if (!tabsEnabled) break;
                line1Image.setVisibility(View.VISIBLE);
                line2Image.setVisibility(View.VISIBLE);
                line3Image.setVisibility(View.GONE);
                line4Image.setVisibility(View.GONE);
                selectTab(3);
                break;
            case R.id.fl_center:
                // A tap on the centre frame acts as back, the same as the cancel text.
                onBackPressed();
                hideKeyboard();
                break;
            case R.id.btn_clears:
                // Setting empty text fires afterTextChanged, which hides the results area and the
                // clear button.
                keywordInput.setText("");
                break;

            case R.id.tvCancel:
                onBackPressed();
                break;
        }
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the input field's window token, so it works even when another view has
        // focus.
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideKeyboard and
        // onBackPressed both do.
        imm.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the default back handling closes the screen.
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
        super.onBackPressed();
    }
}
