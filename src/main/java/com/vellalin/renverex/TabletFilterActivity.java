/*
 * Builds a tablet filter screen whose TabHost holds four TabletListFilmFilterOfTabActivity tabs,
 * each given a different "order" extra: update, release, imdb and name. Four checkboxes act as the
 * tab bar. A click checks one box through selectTab, switches to the tab with the same index and
 * hides the separator lines beside the chosen box. The current filter name comes from PrefsStore
 * when the screen is created and again on every resume, so it is refreshed after returning from
 * TabletFilterOptionsActivity.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Intent;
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

/**
 * Search and filter screen
 */
public class TabletFilterActivity extends TabActivity implements View.OnClickListener {
	
	PrefsStore settings;
	
	TabHost tabHost;

	ViewGroup filterScreen;

	ViewGroup searchScreen;

	TextView filterText;

	ImageView filterImage;

	// btn tab
	CheckBox dateCheck;

	CheckBox yearCheck;

	CheckBox imdbCheck;

	CheckBox alphaCheck;

	// img seperate the tab
	ImageView line1;

	ImageView line2;

	ImageView line3;

	ImageView line4;

	ImageView backImage;

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(false)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.avar1)
	.showImageOnFail(R.drawable.avar1)
	.build();

	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_list_film_search_screen_tabhost);
                
        settings = new PrefsStore(this);
                
        dateCheck = (CheckBox) findViewById(R.id.btn_tab_date);
        yearCheck = (CheckBox) findViewById(R.id.btn_tab_year);
        imdbCheck = (CheckBox) findViewById(R.id.btn_tab_imdb);
        alphaCheck = (CheckBox) findViewById(R.id.btn_tab_alpha);
        searchScreen = (ViewGroup) findViewById(R.id.ll_search_screen);
        filterScreen = (ViewGroup) findViewById(R.id.ll_filter_screen);
        searchScreen.setVisibility(View.GONE);
        filterScreen.setVisibility(View.VISIBLE);
        filterText = (TextView) findViewById(R.id.tvFilter);
        backImage = (ImageView) findViewById(R.id.imgBack_filter);
        filterImage = (ImageView) findViewById(R.id.imgFilter);
        line1 = (ImageView) findViewById(R.id.img_line1);
        line2 = (ImageView) findViewById(R.id.img_line2);
        line3 = (ImageView) findViewById(R.id.img_line3);
        line4 = (ImageView) findViewById(R.id.img_line4);
        
        // This matches the date tab being selected at start; line1 is hidden because it sits next
        // to that tab.
        line1.setVisibility(View.GONE);
        
        String filter = settings.getFilterName();
        
        // Only a non-empty name is set here; onResume runs after onCreate and shows "N/A" for an
        // empty one.
        if (!filter.equals("")) {
			this.filterText.setText(filter);
		}
        
        dateCheck.setChecked(true);
        dateCheck.setTextColor(getResources().getColor(R.color.white));
        
        dateCheck.setOnClickListener(this);
        yearCheck.setOnClickListener(this);
        imdbCheck.setOnClickListener(this);
        alphaCheck.setOnClickListener(this);
        filterImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
        
		tabHost = getTabHost();
		
		// Tabs are added in the order date, release year, IMDb, name. selectTab relies on this
		// order, since index 0 to 3 must point to the same tab as its checkbox.
		Intent dateIntent = new Intent(this, TabletListFilmFilterOfTabActivity.class);
		dateIntent.putExtra("order", "update");
		addTab("tab1",
				dateIntent);
		
		// Year release
		Intent list2 = new Intent(this, TabletListFilmFilterOfTabActivity.class);
		list2.putExtra("order", "release");
		addTab("tab2",
				list2);
		
		Intent list3 = new Intent(this, TabletListFilmFilterOfTabActivity.class);
		list3.putExtra("order", "imdb");
		addTab("tab3",
				list3);

		Intent list4 = new Intent(this, TabletListFilmFilterOfTabActivity.class);
		list4.putExtra("order", "name");
		addTab("tab4",
				list4);

		tabHost.setCurrentTab(0);
	}

	/**
	 * Each tab's indicator is its tag text with the platform star icon. Its content is the given
	 * activity intent, so each tab runs its own list activity.
	 */
	private void addTab(String tag, Intent intent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setIndicator(tag, getResources()
						  .getDrawable(android.R.drawable.star_on));

		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * checks must stay in the same order as the tabs. selectTab(2), for example, checks imdbCheck,
	 * turns its text white, unchecks the other three with black text and shows the third tab.
	 */
	private void selectTab(int tabIndex) {
		CheckBox[] checks = { dateCheck, yearCheck, imdbCheck, alphaCheck };
		
		for (int i = 0; i < checks.length; i++) {
			if (tabIndex == i) {
				checks[i].setChecked(true);
				checks[i].setTextColor(getResources().getColor(R.color.white));
			}
			else {
				checks[i].setChecked(false);
				checks[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		
		tabHost.setCurrentTab(tabIndex);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imgBack_filter:
			finish();
			break;
			
		// Each tab case hides the lines on either side of its checkbox and shows the rest.
		// Choosing IMDb (index 2) hides line2 and line3; choosing date hides only line1.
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
			
		case R.id.imgFilter:
			// The options screen is told it was opened from this filter screen; the new filter
			// name appears here in onResume.
			intent = new Intent(this, TabletFilterOptionsActivity.class);
			intent.putExtra("fromFilter", true);
			startActivity(intent);
			break;
			
		case R.id.tvCancel:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (settings != null) {
			String filter = settings.getFilterName();
			
			// An empty stored filter name is shown as "N/A"; any other name is shown as stored.
			if (filter.equals("")) {
				filter = "N/A";
			}
			
			filterText.setText(filter);
		}
	}
}
