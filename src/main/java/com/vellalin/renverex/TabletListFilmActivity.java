/*
 * Shows a film category as four tabs, each an embedded TabletListFilmOfTabActivity given the same
 * TypeItem and a different order value, with four check boxes acting as the tab strip. onCreate
 * reads the TypeItem from the launching intent, fills the header with the stored user name and
 * avatar, adds the tabs in a fixed order and starts on the first. onClick then routes every view
 * click. A sort box goes through selectTab, which checks only that box, recolours all four and
 * switches the TabHost. The title bar, tab bar and home layout close the screen, while the search,
 * filter, user and ll_Pay views open other activities.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.TypeItem;
import com.td.ui.PrefsStore;
import com.td.widget.ImageViewRounded;

public class TabletListFilmActivity extends TabActivity implements View.OnClickListener{
	PrefsStore session;
	TextView userNameView, titleView;
	View userView, tabBar, homeLayout, titleBar;
	ViewGroup searchButton, filterButton;
	View payLayout;
	TabHost tabHost;
	TypeItem typeItem;
	ImageViewRounded avatarView;
	/**
	 * Avatar options: the image is cached on disk but not in memory, and avar1 is shown both while
	 * it loads and if it fails.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(false)
	.cacheOnDisk(true).showImageOnLoading(R.drawable.avar1).showImageOnFail(R.drawable.avar1).displayer(new SimpleBitmapDisplayer())
	.displayer(new FadeInBitmapDisplayer(300)).build();

	/**
	 * Sort boxes in tab order: dateCheck drives tab 0, yearCheck tab 1, imdbCheck tab 2 and
	 * alphaCheck tab 3, matching the array built in selectTab.
	 */
	CheckBox dateCheck, yearCheck, imdbCheck, alphaCheck;
	/**
	 * Separator images whose visibility each sort click sets; line1 starts hidden in onCreate to
	 * match the date tab being shown first.
	 */
	ImageView line1, line2, line3, line4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_list_film_screen_tabhost);
		
		session = new PrefsStore(this);
		tabHost = getTabHost();
		// The launching intent must carry a TypeItem under typeItem. It is passed on to every tab
		// and its toString becomes the title, so a missing extra fails at the setText below.
		typeItem = (TypeItem) getIntent().getParcelableExtra("typeItem");
		
		homeLayout = findViewById(R.id.rl_renverex_home);
		// The home layout is hidden and the tab bar shown, yet both still get this activity as
		// click listener and close the screen when clicked.
		homeLayout.setVisibility(View.GONE);
		tabBar = findViewById(R.id.ll_renverex_tab);
		tabBar.setVisibility(View.VISIBLE);
		tabBar.setOnClickListener(this);
		
		titleBar = findViewById(R.id.ll_title_tab);
		payLayout = findViewById(R.id.ll_Pay);
		userNameView = (TextView) findViewById(R.id.tv_monsign_home);
		userView = findViewById(R.id.llMonsign_home);
		titleView = (TextView) findViewById(R.id.tvTitle);
		avatarView = (ImageViewRounded) findViewById(R.id.img_monsign_home);
		
		dateCheck = (CheckBox) findViewById(R.id.btn_tab_date);
		yearCheck = (CheckBox) findViewById(R.id.btn_tab_year);
		imdbCheck = (CheckBox) findViewById(R.id.btn_tab_imdb);
		alphaCheck = (CheckBox) findViewById(R.id.btn_tab_alpha);
		
		searchButton = (ViewGroup) findViewById(R.id.btn_search);
		filterButton = (ViewGroup) findViewById(R.id.btn_filter);
		
		line1 = (ImageView)findViewById(R.id.img_line1);
		line2 = (ImageView)findViewById(R.id.img_line2);
		line3 = (ImageView)findViewById(R.id.img_line3);
		line4 = (ImageView)findViewById(R.id.img_line4);
		line1.setVisibility(View.GONE);
		userNameView.setText(session.getUserName());
		titleView.setText(typeItem.toString());
		// The date box starts checked and white to match tab 0, which setCurrentTab(0) selects
		// below; this is set directly rather than through selectTab.
		dateCheck.setChecked(true);
		dateCheck.setTextColor(getResources().getColor(R.color.white));
		
		avatarView.applyLargeLayout(this);
		ImageLoader.getInstance().displayImage(session.getUrlAvatar(), avatarView, displayOptions);
		// setup tabs
		Intent t1 = new Intent(this, TabletListFilmOfTabActivity.class);
		t1.putExtra("typeItem", typeItem);
		t1.putExtra("order", "update");
		// Tabs are added in the order update, release, imdb, name, so tab indices 0 to 3 line up
		// with the check box array in selectTab; reordering them means reordering that array too.
		addTab("tab1", t1);

		Intent t2 = new Intent(this, TabletListFilmOfTabActivity.class);
		t2.putExtra("typeItem", typeItem);
		t2.putExtra("order", "release");
		addTab("tab2", t2);
		
		Intent t3 = new Intent(this, TabletListFilmOfTabActivity.class);
		t3.putExtra("typeItem", typeItem);
		t3.putExtra("order", "imdb");
		addTab("tab3", t3);
		
		Intent t4 = new Intent(this, TabletListFilmOfTabActivity.class);
		t4.putExtra("typeItem", typeItem);
		t4.putExtra("order", "name");
		addTab("tab4", t4);

		tabHost.setCurrentTab(0);
		
		userView.setOnClickListener(this);
		dateCheck.setOnClickListener(this);
		yearCheck.setOnClickListener(this);
		imdbCheck.setOnClickListener(this);
		alphaCheck.setOnClickListener(this);
		
		searchButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		tabBar.setOnClickListener(this);
		titleBar.setOnClickListener(this);
		payLayout.setOnClickListener(this);
	}
	
	/**
	 * Wraps an intent as a tab whose tag and label are both tabId, with the built-in star icon;
	 * the tab's content is that activity, run inside this TabHost.
	 */
	private void addTab(String tabId, Intent intent) {
		TabHost.TabSpec ts1 = tabHost.newTabSpec(tabId);
		ts1.setIndicator(tabId, getResources().getDrawable(android.R.drawable.star_on));
		ts1.setContent(intent);
		tabHost.addTab(ts1);
	}
	
	/**
	 * Keeps one sort box checked. For index 2, imdbCheck becomes checked and white while the other
	 * three become unchecked and black, then tab 2 (order imdb) is shown. Callers pass 0 to 3.
	 */
	private void selectTab(int index) {
		CheckBox box[] = {dateCheck, yearCheck, imdbCheck, alphaCheck};
		for(int i=0;i<box.length;i++) {
			if(index == i) {
				box[i].setChecked(true);
				box[i].setTextColor(getResources().getColor(R.color.white));
			}
			else {
				box[i].setChecked(false);
				box[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		tabHost.setCurrentTab(index);
	}

	@Override
	public void onClick(View v) {
		// Each sort case also sets the four separator images. Date hides only line1, year hides
		// line1 and line2, imdb hides line2 and line3, and alpha hides line3 and line4; the rest
		// are shown.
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
		case R.id.btn_search:
			Intent i = new Intent(this, TabletSearchActivity.class);
			startActivity(i);
			break;
		case R.id.rl_renverex_home:
			// The home layout, tab bar and title bar all do the same thing: finish this activity.
			this.finish();
			break;
		case R.id.ll_renverex_tab:
			this.finish();
			break;
		case R.id.ll_title_tab:
			this.finish();
			break;
		case R.id.btn_filter:
			Intent in = new Intent(this, TabletFilterOptionsActivity.class);
			startActivity(in);
			break;
		case R.id.llMonsign_home:
			startActivity(new Intent(this, TabletProfileActivity.class));
			break;
		case R.id.ll_Pay:
			// NapTienActivity enters with slide_up_dialog while this screen plays no_change_slide.
			startActivity(new Intent(this, NapTienActivity.class));
			overridePendingTransition(R.anim.slide_up_dialog,
					R.anim.no_change_slide);
			break;
		default:
			break;
		}
	}
}
