/*
 * Shows a tab screen whose four tabs each run ListFilmOfTabActivity with the same TypeItem taken
 * from the starting intent and a different "order" extra: "update", "release", "imdb" and "name".
 * Four checkboxes act as the visible tab strip: a tap calls selectTab, which checks the chosen
 * box, unchecks the rest and switches the TabHost to the matching index, while onClick also shows
 * or hides four divider images. The header shows the saved user name and avatar from PrefsStore.
 * Other header views either close this screen or open the search, filter, profile or payment
 * screens.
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

public class ListFilmActivity extends TabActivity implements View.OnClickListener {

	TypeItem typeItem;
	PrefsStore settings;
	TabHost tabHost;
	ViewGroup searchButton, filterButton;
	TextView titleText, accountText;

	ImageViewRounded avatarImage;
	CheckBox dateCheckBox, yearCheckBox, imdbCheckBox, alphaCheckBox;
	ImageView lineImage1, lineImage2, lineImage3, lineImage4;
	View tabLayout, titleLayout, payLayout, homeLayout, accountLayout;

	/**
	 * Avatar images are cached on disk but not in memory, and show avar1 both while loading and
	 * when loading fails.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avar1)
			.showImageOnFail(R.drawable.avar1)
			.displayer(new SimpleBitmapDisplayer())
			.displayer(new FadeInBitmapDisplayer(300))
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_screen_tabhost);

		settings = new PrefsStore(this);

		tabHost = this.getTabHost();

		// The starting intent must carry a "typeItem" extra, because its toString becomes the
		// title further down.
		typeItem = (TypeItem) this.getIntent().getParcelableExtra("typeItem");

		homeLayout = findViewById(R.id.rl_renverex_home);
		// The home header is hidden and the tab header is shown instead.
		homeLayout.setVisibility(View.GONE);

		tabLayout = findViewById(R.id.ll_renverex_tab);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setOnClickListener(this);

		titleLayout = findViewById(R.id.ll_title_tab);
		payLayout = findViewById(R.id.ll_Pay);
		accountText = (TextView) findViewById(R.id.tv_monsign_home);

		accountLayout = findViewById(R.id.llMonsign_home);

		titleText = (TextView) findViewById(R.id.tvTitle);

		avatarImage = (ImageViewRounded) findViewById(R.id.img_monsign_home);

		dateCheckBox = (CheckBox) findViewById(R.id.btn_tab_date);
		yearCheckBox = (CheckBox) findViewById(R.id.btn_tab_year);
		imdbCheckBox = (CheckBox) findViewById(R.id.btn_tab_imdb);
		alphaCheckBox = (CheckBox) findViewById(R.id.btn_tab_alpha);

		searchButton = (ViewGroup) findViewById(R.id.btn_search);
		filterButton = (ViewGroup) findViewById(R.id.btn_filter);

		lineImage1 = (ImageView) findViewById(R.id.img_line1);
		lineImage2 = (ImageView) findViewById(R.id.img_line2);
		lineImage3 = (ImageView) findViewById(R.id.img_line3);
		lineImage4 = (ImageView) findViewById(R.id.img_line4);

		// Hiding only divider 1 matches the divider pattern that onClick sets for the date tab, so
		// the first screen looks like the date tab was tapped.
		lineImage1.setVisibility(View.GONE);

		accountText.setText(settings.getUserName());
		titleText.setText(typeItem.toString());

		// The date box starts checked and white because tab 0 (order "update") is the one shown
		// first; the other boxes keep their layout state.
		dateCheckBox.setChecked(true);
		dateCheckBox.setTextColor(getResources().getColor(R.color.white));

		avatarImage.applySmallLayout(this);
		ImageLoader.getInstance().displayImage(settings.getUrlAvatar(), avatarImage, displayOptions);

		// Tabs get indices 0 to 3 in the order they are added, and selectTab relies on that order
		// matching the date, year, imdb, alpha checkbox array.
		Intent tab1Intent = new Intent(this, ListFilmOfTabActivity.class);
		tab1Intent.putExtra("typeItem", typeItem);
		tab1Intent.putExtra("order", "update");
		this.addTab("tab1", tab1Intent);

		Intent tab2Intent = new Intent(this, ListFilmOfTabActivity.class);
		tab2Intent.putExtra("typeItem", typeItem);
		tab2Intent.putExtra("order", "release");
		this.addTab("tab2", tab2Intent);

		Intent tab3Intent = new Intent(this, ListFilmOfTabActivity.class);
		tab3Intent.putExtra("typeItem", typeItem);
		tab3Intent.putExtra("order", "imdb");
		this.addTab("tab3", tab3Intent);

		Intent tab4Intent = new Intent(this, ListFilmOfTabActivity.class);
		tab4Intent.putExtra("typeItem", typeItem);
		tab4Intent.putExtra("order", "name");
		this.addTab("tab4", tab4Intent);

		this.tabHost.setCurrentTab(0);

		accountLayout.setOnClickListener(this);
		dateCheckBox.setOnClickListener(this);
		yearCheckBox.setOnClickListener(this);
		imdbCheckBox.setOnClickListener(this);
		alphaCheckBox.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		tabLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);

	}

	/**
	 * The tag and the indicator text are both tabLabel, with a star icon; the tab's content is the
	 * activity that the intent starts.
	 */
	private void addTab(String tabLabel, Intent i) {
		TabHost.TabSpec spec = this.tabHost.newTabSpec(tabLabel);

		spec.setIndicator(tabLabel, getResources().getDrawable(
				android.R.drawable.star_on));

		spec.setContent(i);
		this.tabHost.addTab(spec);
	}

	private void selectTab(int tabIndex) {
		// Index i of this array is tab i, so selectTab(2) checks imdbCheckBox in white, turns the
		// other three black and unchecked, and shows tab 2.
		CheckBox[] checkBoxs = { dateCheckBox, yearCheckBox, imdbCheckBox, alphaCheckBox };

		for (int i = 0; i < checkBoxs.length; i++) {
			if (tabIndex == i) {
				checkBoxs[i].setChecked(true);
				checkBoxs[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				checkBoxs[i].setChecked(false);
				checkBoxs[i].setTextColor(getResources().getColor(R.color.black));
			}
		}

		this.tabHost.setCurrentTab(tabIndex);
	}

	@Override
	public void onClick(View view) {
		// A CheckBox toggles itself before this runs, so selectTab re-checks it; tapping the tab
		// that is already selected leaves it checked.
		switch (view.getId()) {
		case R.id.btn_tab_date:
			selectTab(0);
			lineImage1.setVisibility(View.GONE);
			lineImage2.setVisibility(View.VISIBLE);
			lineImage3.setVisibility(View.VISIBLE);
			lineImage4.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_tab_year:
			lineImage1.setVisibility(View.GONE);
			lineImage2.setVisibility(View.GONE);
			lineImage3.setVisibility(View.VISIBLE);
			lineImage4.setVisibility(View.VISIBLE);
			selectTab(1);
			break;
		case R.id.btn_tab_imdb:
			lineImage1.setVisibility(View.VISIBLE);
			lineImage2.setVisibility(View.GONE);
			lineImage3.setVisibility(View.GONE);
			lineImage4.setVisibility(View.VISIBLE);
			selectTab(2);
			break;
		case R.id.btn_tab_alpha:
			lineImage1.setVisibility(View.VISIBLE);
			lineImage2.setVisibility(View.VISIBLE);
			lineImage3.setVisibility(View.GONE);
			lineImage4.setVisibility(View.GONE);
			selectTab(3);
			break;
		case R.id.btn_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		// The home, tab and title headers all just close this screen.
		case R.id.rl_renverex_home:
			this.finish();
			break;
		case R.id.ll_renverex_tab:
			this.finish();
			break;
		case R.id.ll_title_tab:
			this.finish();
			break;
		case R.id.btn_filter:
			startActivity(new Intent(this, FilterOptionsActivity.class));
			break;
		case R.id.llMonsign_home:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.ll_Pay:
			startActivity(new Intent(this, NapTienActivity.class));
			// The payment screen slides up while this screen stays in place.
			this.overridePendingTransition(R.anim.slide_up_dialog,
					R.anim.no_change_slide);
			break;

		}
	}

}
