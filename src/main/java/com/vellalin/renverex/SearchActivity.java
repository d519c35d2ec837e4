/*
 * Runs a film search. The keyboard's action key submits the typed keyword, and a delayed
 * searchRunnable handles it: on the first search it builds four tabs of ListFilmOfTabActivity, one
 * per sort order, and afterwards it broadcasts the new keyword to them. Four CheckBoxes act as tab
 * buttons; they stay disabled until the first search loads and then switch the TabHost by index.
 * keyword is the shared state, written by the text watcher and read by the runnable. The soft
 * keyboard is forced up on create and resume unless a one-shot preference asks for it to be
 * hidden.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.td.ui.PrefsStore;

@SuppressWarnings("deprecation")
public class SearchActivity extends TabActivity implements
		OnClickListener {
	TabHost tabHost;
	EditText searchInput;

	CheckBox dateTab;
	CheckBox yearTab;
	CheckBox imdbTab;
	CheckBox alphaTab;

	View cancelView;
	View clearView;

	ViewGroup searchScreen;
	ViewGroup filterScreen;
	ViewGroup centerLayout;
	ViewGroup bottomLayout;
	ViewGroup centerFrame;

	ImageView line1Image;
	ImageView line2Image;
	ImageView line3Image;
	ImageView line4Image;

	/**
	 * Mirrors the search box text on every edit; searchRunnable reads it when it runs.
	 */
	public String keyword = "";

	/**
	 * Becomes true on the first successful search and stays true; tab clicks are ignored until
	 * then.
	 */
	Boolean tabsLoaded = false;

	PrefsStore session;
	
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avar1).showImageOnFail(R.drawable.avar1).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_film_search_screen_tabhost);
		
		// session has to be set before updateKeyboardState below, which reads the keyboard
		// preference.
		session = new PrefsStore(this);
		
		dateTab = (CheckBox) this.findViewById(R.id.btn_tab_date);
		yearTab = (CheckBox) this.findViewById(R.id.btn_tab_year);
		imdbTab = (CheckBox) this.findViewById(R.id.btn_tab_imdb);
		alphaTab = (CheckBox) this.findViewById(R.id.btn_tab_alpha);

		searchInput = (EditText) this.findViewById(R.id.txtDealSearch);
		updateKeyboardState();
		searchScreen = (ViewGroup) this.findViewById(R.id.ll_search_screen);
		filterScreen = (ViewGroup) this.findViewById(R.id.ll_filter_screen);
		centerLayout = (ViewGroup) this.findViewById(R.id.ll_center);
		centerFrame = (ViewGroup) this.findViewById(R.id.fl_center);
		bottomLayout = (ViewGroup) this.findViewById(R.id.ll_bottom);

		searchScreen.setVisibility(View.VISIBLE);
		filterScreen.setVisibility(View.GONE);
		centerLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		cancelView = this.findViewById(R.id.tvCancel);
		clearView = this.findViewById(R.id.btn_clears);
		line1Image = (ImageView) this.findViewById(R.id.img_line1);
		line2Image = (ImageView) this.findViewById(R.id.img_line2);
		line3Image = (ImageView) this.findViewById(R.id.img_line3);
		line4Image = (ImageView) this.findViewById(R.id.img_line4);
		// This starting set of divider images matches the date tab case in onClick.
		line1Image.setVisibility(View.GONE);

		// Tabs stay disabled until a search has built them; the date tab, index 0, is marked as
		// selected in advance.
		setTabsEnabled(false);
		dateTab.setChecked(true);
		dateTab.setTextColor(getResources().getColor(R.color.white));

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dateTab.setOnClickListener(this);
		yearTab.setOnClickListener(this);
		imdbTab.setOnClickListener(this);
		alphaTab.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		centerFrame.setOnClickListener(this);

		// Any editor action submits. The pending search is removed before reposting, so repeated
		// presses within 100 ms run it once. Returning false leaves the default action handling in
		// place.
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				hideKeyboard();
				if (searchInput.length() > 0) {
					handler.removeCallbacks(searchRunnable);
					handler.postDelayed(searchRunnable, 100L);
				} else {
					Toast.makeText(SearchActivity.this, getString(R.string.chuanhaptukhoa), Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box hides the clear button and any results and raises the keyboard
				// again.
				keyword = s.toString();
				if (keyword.length() > 0)
					clearView.setVisibility(View.VISIBLE);
				else {
					showKeyboard();
					clearView.setVisibility(View.GONE);
					// clear result
					centerLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Created during construction, so it posts to the main thread. Field initializers run before
	 * onCreate, which is why updateKeyboardState can already use it there.
	 */
	Handler handler = new Handler();

	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// On the first search tabHost is still null, so setupTabs builds the tabs with the
			// keyword in their intents. Later searches send an UPDATE_SEARCH broadcast carrying
			// the new keyword instead.
			if (keyword != null && !keyword.equals("")) {
				if (tabHost == null) {
					setupTabs();
				} else {
					Intent i = new Intent("UPDATE_SEARCH");
					i.putExtra("keyword", keyword);
					sendBroadcast(i);
				}
				// The handler already runs this on the main thread, so the body runs at once: the
				// keyboard is hidden and the results and bottom bar are shown.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideKeyboard();
						centerLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
					}
				});
				// Drops any copy that was reposted while this one was queued.
				handler.removeCallbacks(searchRunnable);

				if (!tabsLoaded) {
					tabsLoaded = true;
					setTabsEnabled(true);
				}
			}
		}
	};

	/**
	 * Tab indexes 0 to 3 carry the orders update, release, imdb and name. This is the same order
	 * as the CheckBox array in selectTab, so tab index and CheckBox index line up.
	 */
	void setupTabs() {
		tabHost = getTabHost();
		Intent intent1 = new Intent(this, ListFilmOfTabActivity.class);
		intent1.putExtra("order", "update");
		intent1.putExtra("keyword", keyword);
		intent1.putExtra("activity","search");
		addTab("tab1", intent1);

		Intent intent2 = new Intent(this, ListFilmOfTabActivity.class);
		intent2.putExtra("order", "release");
		intent2.putExtra("keyword", keyword);
		intent2.putExtra("activity","search");
		addTab("tab2", intent2);

		Intent i3 = new Intent(this, ListFilmOfTabActivity.class);
		i3.putExtra("order", "imdb");
		i3.putExtra("keyword", keyword);
		i3.putExtra("activity","search");
		addTab("tab3", i3);

		Intent i4 = new Intent(this, ListFilmOfTabActivity.class);
		i4.putExtra("order", "name");
		i4.putExtra("keyword", keyword);
		i4.putExtra("activity","search");
		addTab("tab4", i4);
		tabHost.setCurrentTab(0);
	}

	/**
	 * labelId serves as both the tab's tag and its indicator label.
	 */
	private void addTab(String labelId, Intent intent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId);
		spec.setIndicator(labelId, getResources().getDrawable(
				android.R.drawable.star_on));
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	void setTabsEnabled(boolean enable) {
		CheckBox[] tabsArray = new CheckBox[] { dateTab, yearTab, imdbTab,
				alphaTab };
		for (int t = 0; t < tabsArray.length; t++)
			tabsArray[t].setEnabled(enable);
	}

	/**
	 * A CheckBox toggles itself on click, so every box is reset here: the chosen one is checked
	 * with white text and the rest are unchecked with black text, so tapping the current tab
	 * leaves it checked. A failure to switch the TabHost is only logged.
	 */
	private void selectTab(int i) {
		CheckBox[] tabsArray = new CheckBox[] { dateTab, yearTab, imdbTab,
				alphaTab };
		for (int t = 0; t < tabsArray.length; t++) {
			if (i == t) {
				tabsArray[t].setChecked(true);
				tabsArray[t].setTextColor(getResources()
						.getColor(R.color.white));
			} else {
				tabsArray[t].setChecked(false);
				tabsArray[t].setTextColor(getResources().getColor(R.color.black));
			}
		}
		try {
			tabHost.setCurrentTab(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The tab cases act only once tabsLoaded is true; each shows a different set of the four
		// divider images before switching tab.
		switch (v.getId()) {
			case R.id.btn_tab_date:
				if (tabsLoaded) {
					line1Image.setVisibility(View.GONE);
					line2Image.setVisibility(View.VISIBLE);
					line3Image.setVisibility(View.VISIBLE);
					line4Image.setVisibility(View.VISIBLE);
					selectTab(0);
				}
				break;
			case R.id.btn_tab_year:
				if (tabsLoaded) {
					line1Image.setVisibility(View.GONE);
					line2Image.setVisibility(View.GONE);
					line3Image.setVisibility(View.VISIBLE);
					line4Image.setVisibility(View.VISIBLE);
					selectTab(1);
				}
				break;
			case R.id.btn_tab_imdb:
				if (tabsLoaded) {
					line1Image.setVisibility(View.VISIBLE);
					line2Image.setVisibility(View.GONE);
					line3Image.setVisibility(View.GONE);
					line4Image.setVisibility(View.VISIBLE);
					selectTab(2);
				}
				break;
			case R.id.btn_tab_alpha:
				if (tabsLoaded) {
					line1Image.setVisibility(View.VISIBLE);
					line2Image.setVisibility(View.VISIBLE);
					line3Image.setVisibility(View.GONE);
					line4Image.setVisibility(View.GONE);
					selectTab(3);
				}
				break;
			// Tapping the center frame or cancel leaves the screen through onBackPressed, which
			// hides the keyboard first.
			case R.id.fl_center:
					onBackPressed();
					hideKeyboard();
				break;
			case R.id.btn_clears:
				searchInput.setText("");
				break;
			case R.id.tvCancel:
				onBackPressed();
				break;
		}
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden while searchInput's window token is still valid, before the
		// default back handling finishes the activity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		super.onBackPressed();
	}

	/**
	 * toggleSoftInput flips the keyboard's state rather than only showing it.
	 */
	void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	/**
	 * A stored value of disable hides the keyboard after 50 ms and is then cleared, so it takes
	 * effect once; any other value toggles the keyboard. Both onCreate and onResume call this. On
	 * a fresh start with disable set, onCreate's call hides the keyboard and clears the flag, and
	 * onResume's call then toggles the keyboard.
	 */
	private void updateKeyboardState(){
		if (session.getDisableKeyboard().equals("disable")){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
			}, 50);
			
			session.setDisableKeyboard("");
		}else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateKeyboardState();
	}
}
