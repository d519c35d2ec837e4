/*
 * Builds a two-tab screen for one category: both tabs host ListFilmOfTabActivity with the same
 * typeItem but different "order" extras. The TabHost's own indicators are not what the user taps;
 * two CheckBoxes act as the tab buttons and selectTab keeps their checked state, text colour and
 * the current tab in step. The header shows the saved user name and avatar, and a single click
 * listener routes taps to tab changes or to the search, filter, profile and payment screens.
 */
package com.vellalin.renverex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.TypeItem;
import com.td.ui.PrefsStore;
import com.td.widget.ImageViewRounded;

public class TopFilmActivity extends TabActivity implements View.OnClickListener {

	PrefsStore sessionManager;

	TabHost tabHost;
	TypeItem typeItem;

	TextView userNameView;
	TextView titleView;
	ImageViewRounded avatarView;
	LinearLayout topTabLayout, threeTabLayout;
	CheckBox movieTab, serieTab;
	ViewGroup searchButton, filterButton;

	View renverexHomeLayout, renverexTabBar, titleTabLayout, payLayout;
	ImageView line5View, line6View;

	/**
	 * Avatars are cached on disk but not in memory; the same placeholder shows while loading and
	 * on failure, and images fade in over 300 ms.
	 */
	DisplayImageOptions displayOptions =
		new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avar1)
			.displayer(new FadeInBitmapDisplayer(300))
			.showImageOnFail(R.drawable.avar1)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_screen_tabhost);
		
		sessionManager = new PrefsStore(this);
    	tabHost = getTabHost();
		// The launching intent must carry a "typeItem" parcelable, since the title is set from its
		// toString and both tabs receive it.
		typeItem = getIntent().getParcelableExtra("typeItem");
		
		userNameView = (TextView) findViewById(R.id.tv_monsign_home);
		titleView = (TextView) findViewById(R.id.tvTitle);
		avatarView = (ImageViewRounded) findViewById(R.id.img_monsign_home);
		topTabLayout = (LinearLayout) findViewById(R.id.ll_tab_top);
		threeTabLayout = (LinearLayout) findViewById(R.id.ll_tab_three);
		// The top tab row is shown and the three-tab row hidden; this screen uses only the two-tab
		// row.
		topTabLayout.setVisibility(View.VISIBLE);
		threeTabLayout.setVisibility(View.GONE);
		renverexHomeLayout = findViewById(R.id.rl_renverex_home);
		renverexHomeLayout.setVisibility(View.GONE);
		renverexTabBar = findViewById(R.id.ll_renverex_tab);
		renverexTabBar.setVisibility(View.VISIBLE);
		
		titleTabLayout = findViewById(R.id.ll_title_tab);
		payLayout = findViewById(R.id.ll_Pay);
		movieTab = (CheckBox) findViewById(R.id.btn_tab_movie);
		serieTab = (CheckBox) findViewById(R.id.btn_tab_serie);
		searchButton = (ViewGroup) findViewById(R.id.btn_search);
		filterButton = (ViewGroup) findViewById(R.id.btn_filter);
		line5View = (ImageView) findViewById(R.id.img_line5);
		line6View = (ImageView) findViewById(R.id.img_line6);
		line5View.setVisibility(View.GONE);
		
		userNameView.setText(sessionManager.getUserName());
		titleView.setText(typeItem.toString());
		
		userNameView.setOnClickListener(this);
		avatarView.applySmallLayout(this);
		ImageLoader.getInstance().displayImage(sessionManager.getUrlAvatar(), avatarView, displayOptions);
		
		movieTab.setOnClickListener(this);
		serieTab.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		renverexTabBar.setOnClickListener(this);
		titleTabLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		
		// Tabs are added in this order, so the movie tab is index 0 and the series tab index 1,
		// matching the CheckBox array in selectTab and the positions used in onClick.
		Intent movieTabIntent = new Intent(this, ListFilmOfTabActivity.class);
		movieTabIntent.putExtra("typeItem", typeItem);
		movieTabIntent.putExtra("order", "phimle");
		addTab("tab1", movieTabIntent);
		
		Intent serieTabIntent = new Intent(this,ListFilmOfTabActivity.class);
		serieTabIntent.putExtra("typeItem", typeItem);
		serieTabIntent.putExtra("order", "phimbo");
		addTab("tab2", serieTabIntent);
		
		selectTab(0);
	}

	/**
	 * The label serves as both tab tag and indicator text; giving the intent as content makes the
	 * TabHost start that activity inside the tab.
	 */
	private void addTab(String labelId, Intent intent) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);
        tabSpec.setIndicator(labelId, getResources().getDrawable(android.R.drawable.star_on));
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }
	
	/**
	 * Works like a radio group: the CheckBox at pos is checked with white text, the other
	 * unchecked with black text, then the hosted tab is switched to match.
	 */
	private void selectTab(int pos) {
		CheckBox[] tabs = new CheckBox[] { movieTab, serieTab };
		for (int i = 0; i < tabs.length; i++) {
			if (pos == i) { // select
				tabs[i].setChecked(true);
				tabs[i].setTextColor(getResources().getColor(R.color.white));
			} else { // unselect
				tabs[i].setChecked(false);
				tabs[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		tabHost.setCurrentTab(pos);
	}

	@Override
	public void onClick(View v) {
		// One listener serves every registered view, so the action is chosen by view id; a
		// registered view with no case here does nothing.
		switch(v.getId()) {
		case R.id.btn_tab_movie:
			// Choosing movies shows line6 and hides line5; choosing series hides both.
			selectTab(0);
			line5View.setVisibility(View.GONE);
			line6View.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_tab_serie:
			line5View.setVisibility(View.GONE); line6View.setVisibility(View.GONE);
			selectTab(1);
			break;
		case R.id.ll_title_tab:
			// Tapping the title closes this screen and returns to the one below it.
			finish();
			break;
		case R.id.btn_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.btn_filter:
			startActivity(new Intent(this, FilterOptionsActivity.class));
			break;
		case R.id.tv_monsign_home:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.ll_Pay:
			startActivity(new Intent(this, NapTienActivity.class));
			// overridePendingTransition must come right after startActivity to apply to it: the
			// payment screen slides up while this one stays still.
			overridePendingTransition(R.anim.slide_up_dialog, R.anim.no_change_slide);
			break;
		}
	}

}
