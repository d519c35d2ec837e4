/*
 * Runs the phone home screen. onCreate either sends the user back to login or measures the screen,
 * sends tablets to TabletMainActivity and binds every button to onClick. setupViews then builds
 * the typeItems list, the fonts and the avatar image, and onResume switches between the hint text
 * and the active filter name. Button taps open category lists, search, filters, the profile or the
 * top-up page. A list position from typeItems is passed as the "typeItem" extra.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.TypeItem;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.td.widget.ImageViewRounded;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener {
	public static int shadowTextSize = 20;
	PrefsStore session;
	TextView homeTitleText;
	TextView filterText;
	TextView hapText;
	Button btnGlobal, btnTopFilm, btnFilmLe, btnFilmBo, btnShows, btn18;
	ViewGroup btnSearch, llFilterText;
	LinearLayout btnFilter;
	View llMonsignHome;
	View ll_title_tab, ll_pay;
	ImageViewRounded imgMonsignHome;
	View ll_naptien;
	/**
	 * Avatar options: the image is cached on disk only, and the avar1 drawable stands in both
	 * while loading and when the download fails.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avar1).showImageOnFail(R.drawable.avar1)
			.build();
	/**
	 * Category list indexed by position. openFilmType and the top-film case rely on this order: 0
	 * all, 1 to 4 the four categories, 5 top films.
	 */
	ArrayList<TypeItem> typeItems = new ArrayList<TypeItem>();

	Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		session = new PrefsStore(this);
		Intent intent = getIntent();
		// A caller that sets the "finish" extra to true gets the login screen instead. In that
		// case none of the views or typeItems below are set up.
		boolean finish = intent.getBooleanExtra("finish", false);
		if (finish) {
			Intent startIntent = new Intent(this, LoginActivity.class);
			startActivity(startIntent);
			finish();
		} else {

			// Kiem tra tablet/phone: duong cheo tu 7 inch tro len la tablet
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			float widthDpi = metrics.xdpi;
			float heightDpi = metrics.ydpi;
			// Physical size comes from pixels divided by the real dots per inch. For example
			// 1080x1920 at 401 dpi gives 2.69 by 4.79 inches, a diagonal of 5.49 that ceil rounds
			// to 6, so it counts as a phone.
			float widthInches = widthPixels / widthDpi;
			float heightInches = heightPixels / heightDpi;
			double  diagonalInches = Math.ceil(Math.sqrt(widthInches * widthInches
					+ heightInches * heightInches));
			boolean tablet = false;
			if (diagonalInches >= 10) {
				tablet = true;
			} else if (diagonalInches >= 7) {
				tablet = true;
			}
			// finish() only schedules the close, so the rest of onCreate still runs and binds this
			// layout's views before the tablet screen takes over. overridePendingTransition(0, 0)
			// removes the switch animation.
			if (tablet) {
				Intent tabletIntent = new Intent(this, TabletMainActivity.class);
				finish();
				startActivity(tabletIntent);
				overridePendingTransition(0, 0);
			}

			homeTitleText = (TextView) findViewById(R.id.tv_monsign_home);
			llMonsignHome = findViewById(R.id.llMonsign_home);
			llMonsignHome.setOnClickListener(this);

			ll_title_tab = findViewById(R.id.ll_title_tab);
			ll_pay = findViewById(R.id.ll_Pay);
			imgMonsignHome = (ImageViewRounded) findViewById(R.id.img_monsign_home);
			btnGlobal = (Button) findViewById(R.id.btnGlobal);
			btnTopFilm = (Button) findViewById(R.id.btnTopFilm);
			btnFilmLe = (Button) findViewById(R.id.btnFilmLe);
			btnFilmBo = (Button) findViewById(R.id.btnFilmBo);
			btnShows = (Button) findViewById(R.id.btnShows);
			btn18 = (Button) findViewById(R.id.btn18);
			btnSearch = (ViewGroup) findViewById(R.id.btn_search);
			btnFilter = (LinearLayout) findViewById(R.id.btn_filter);
			llFilterText = (ViewGroup) findViewById(R.id.llFilterText);
			filterText = (TextView) findViewById(R.id.tvFiltertxt);
			hapText = (TextView) findViewById(R.id.tvHap);
			
			ll_naptien = findViewById(R.id.ll_naptien);

			btnGlobal.setOnClickListener(this);
			btnTopFilm.setOnClickListener(this);
			btnFilmLe.setOnClickListener(this);
			btnFilmBo.setOnClickListener(this);
			btnShows.setOnClickListener(this);
			btn18.setOnClickListener(this);
			btnSearch.setOnClickListener(this);
			btnFilter.setOnClickListener(this);

			ll_pay.setOnClickListener(this);
			ll_title_tab.setOnClickListener(this);
			ll_naptien.setOnClickListener(this);
			setupViews();
		}
	}

	private void setupViews() {
		homeTitleText.setText(session.getUserName());
		// The first item has an empty id. Each item pairs an id with the label shown on the next
		// screen.
		typeItems.add(new TypeItem("","Toàn bộ"));
		typeItems.add(new TypeItem("1","Phim lẻ"));
		typeItems.add(new TypeItem("2","Phim bộ"));
		typeItems.add(new TypeItem("3","Shows"));
		typeItems.add(new TypeItem("4","18+"));
		typeItems.add(new TypeItem("5","Top phim"));
		llFilterText.setOnClickListener(this);
		
		imgMonsignHome.applySmallLayout(this);

		// Change Font
		Button[] btns = new Button[] { btnGlobal, btnTopFilm, btnFilmLe,
				btnFilmBo, btnShows, btn18 };
		Typeface tf = AppUtils.getBoldTypeface(this);
		for (int i = 0; i < btns.length; i++)
			btns[i].setTypeface(tf);

		// The stored avatar path is made absolute before loading. This relies on MyApplication
		// having already initialised the ImageLoader singleton.
		String urlImg = AppUtils.toAbsoluteUrl(session.getUrlAvatar());
		ImageLoader.getInstance().displayImage(urlImg, imgMonsignHome, options);
		
		float density = AppUtils.getDensity(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		hapText.setLayoutParams(params );
		// The shadow is offset by one density unit (1 dp) down and right, in white. The text
		// colour has alpha 0x90, so it is partly see-through black.
		hapText.setShadowLayer(0.01f, 1 * density, 1 * density, Color.WHITE);
		hapText.setTextColor(Color.parseColor("#90000000"));
		// The size is the shared static shadowTextSize, read each time setupViews runs, in
		// TextView's default scaled-pixel unit.
		hapText.setTextSize(shadowTextSize);
		
		
	}

	@Override
	protected void onResume() {
		// With no filter chosen (empty name) the hint text shows. Otherwise the filter row shows
		// its name. This runs on every return to the screen, so a filter picked in FilterActivity
		// appears at once.
		String filterName = session.getFilterName();
		if (filterName.equals("")) {
			hapText.setVisibility(View.VISIBLE);
			llFilterText.setVisibility(View.GONE);
		} else {
			hapText.setVisibility(View.GONE);
			llFilterText.setVisibility(View.VISIBLE);
			filterText.setText(filterName);
		}
		super.onResume();
	}

	/**
	 * The id is a position in typeItems, not the item's own id string: openFilmType(1) sends the
	 * item whose id is "1".
	 */
	private void openFilmType(int id) {
		TypeItem item = typeItems.get(id);
		Intent intent = new Intent(this, ListFilmActivity.class);
		intent.putExtra("typeItem", item);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llFilterText:
			Intent filterIntent = new Intent(this, FilterActivity.class);
			startActivity(filterIntent);
			break;
		case R.id.ll_naptien:
			openTopUp();
			break;
		case R.id.btnFilmLe:
			openFilmType(1);
			break;
		case R.id.btnFilmBo:
			openFilmType(2);
			break;
		case R.id.btnShows:
			openFilmType(3);
			break;
		case R.id.btn18:
			openFilmType(4);
			break;
		case R.id.btnGlobal:
			openFilmType(0);
			break;
		case R.id.btnTopFilm:
			// Top films open a separate screen but pass item 5 from the same list.
			TypeItem topFilm = typeItems.get(5);
			Intent intent = new Intent(this, TopFilmActivity.class);
			intent.putExtra("typeItem", topFilm);
			startActivity(intent);
			break;
		case R.id.ll_title_tab:
			finish();
			break;
		case R.id.btn_search:
			Intent sintent = new Intent(this, SearchActivity.class);
			startActivity(sintent);
			break;
		case R.id.btn_filter:
			Intent fintent = new Intent(this, FilterOptionsActivity.class);
			startActivity(fintent);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);

			break;
		case R.id.llMonsign_home:
			Intent monsignIntent = new Intent(this, ProfileActivity.class);
			startActivity(monsignIntent);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);

			break;
		case R.id.ll_Pay:
			openTopUp();
		default:
			break;
		}
	}

	/**
	 * Set by the first Back press and cleared 2000 ms later by the posted Runnable. A second Back
	 * press within that window finishes the screen.
	 */
	Boolean exitPending = false;

	@Override
	public void onBackPressed() {
		if (exitPending)
			finish();
		else {
			exitPending = true;
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	private void openTopUp() {
		Intent i = new Intent(this, NapTienActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.slide_up_dialog, R.anim.no_change_slide);
	}

}
