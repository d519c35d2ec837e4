/*
 * Shows the signed-in user's profile using values kept in PrefsStore: avatar, names, cash, expiry,
 * email and two dates, all filled once in onCreate. Taps on back, settings and quit go through the
 * shared onClick. The back icon, the system back key and a right swipe all end in goBack, which
 * closes the screen with a slide transition. Quitting blanks the stored user name and password and
 * returns to MainActivity.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.td.ui.SwipeGestureListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ProfileActivity  extends Activity implements OnClickListener {
	ImageView backButton;
	ImageView settingButton;
	Button saveButton;
	TextView titleNameView;
	ImageView avatarView;
	TextView nameView,cashView,expireView,emailView,joinDateView,lastDateView;
	TextView chooseLabel,cashTitleView,expireTitleView,emailTitleView,joinDateTitleView,lastDateTitleView;
	Button quitButton;
	/**
	 * Avatar images are cached on disk only, not in memory, and fade in over 300 ms.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).build();
	LinearLayout parentLayout=null;
	PrefsStore session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		session = new PrefsStore(this);
		parentLayout = (LinearLayout) findViewById(R.id.parrent_profile); 
		backButton = (ImageView) findViewById(R.id.imgBack);
		settingButton = (ImageView) findViewById(R.id.imgSetting);
		saveButton = (Button) findViewById(R.id.btn_save_selected);
		avatarView = (ImageView) findViewById(R.id.imgAvar);
		chooseLabel = (TextView) findViewById(R.id.tvChoose);
		cashTitleView = (TextView) findViewById(R.id.title_cash);
		expireTitleView = (TextView) findViewById(R.id.title_Expire);
		emailTitleView = (TextView) findViewById(R.id.title_email);
		joinDateTitleView = (TextView) findViewById(R.id.title_joindate);
		lastDateTitleView = (TextView) findViewById(R.id.title_lastdateaction);
		nameView = (TextView) findViewById(R.id.tvName);
		titleNameView = (TextView) findViewById(R.id.tvTitleName);
		cashView= (TextView) findViewById(R.id.tvCash);
		expireView= (TextView) findViewById(R.id.tvExpire);
		emailView= (TextView) findViewById(R.id.tvEmail);
		// Returning false leaves the long press unconsumed, so the view's default long-press
		// handling still runs.
		emailView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		joinDateView= (TextView) findViewById(R.id.tvJoinDate);
		lastDateView = (TextView) findViewById(R.id.tvLastDate);
		quitButton = (Button) findViewById(R.id.btn_quit);
		
		backButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		
		
		// On this screen the shared layout hides its save button and shows the settings icon
		// instead.
		saveButton.setVisibility(View.GONE);
		settingButton.setVisibility(View.VISIBLE);
		chooseLabel.setText(getString(R.string.thongtincanhan));
		// Load avatar
		ImageLoader.getInstance().displayImage(AppUtils.toAbsoluteUrl(session.getUrlAvatar()), avatarView, imageOptions);
		//Set text
		nameView.setText(session.getUserName());
		titleNameView.setText(session.getTitleName());
		cashView.setText(session.getCash()+" khoai");
		// Date.getYear counts from 1900, hence the +1900 below: a parsed year of 2024 comes back
		// as 124, and 124 + 1900 = 2024 passes the check.
		String date = session.getExpire();
		// An expiry dated before 1980 shows the not-subscribed text instead of the
		// stored date.
		if(AppUtils.parseDate(date).getYear() + 1900 < 1980){
			expireView.setText(getString(R.string.chuadangkithuebao));
		}else{expireView.setText(date);}
		
		
		emailView.setText(session.getEmailUser());
		String getjoindate = session.getJoinDate();
		// Stored dates hold a time and then a date, such as 08:15:00 03/04/2021, and only the day
		// part, 03/04/2021, is shown. A string that does not match this pattern leaves the view
		// with its layout text and only logs the trace.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
		SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			joinDateView.setText(dayFormatter.format(timeFormatter.parse(getjoindate)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		String lastdate = session.getLastDateAction();
		try {
			lastDateView.setText(dayFormatter.format(timeFormatter.parse(lastdate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		parentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				
			}
		});
		// A right swipe closes the screen like the back icon; swipes in the other directions are
		// consumed and do nothing.
		parentLayout.setOnTouchListener(new SwipeGestureListener() {
			@Override
			public boolean onSwipeUp() {
				
				return true;
			}

			@Override
			public boolean onSwipeDown() {
				
				return true;
			}

			@Override
			public boolean onSwipeLeft() {

				return true;
			}

			@Override
			public boolean onSwipeRight() {
				goBack();
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imgBack :
				goBack();
				break;
			case R.id.imgSetting :
				// Opens the server list with a forward slide animation.
				startActivity(new Intent(ProfileActivity.this, ListServerActivity.class));
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
				break;
			// Blanks the stored credentials, then relaunches MainActivity with
			// FLAG_ACTIVITY_CLEAR_TOP so activities above it are removed, passing finish=true for
			// it to read.
			case R.id.btn_quit:
				finish();
				session.setUserName("");
				session.setPassword("");

				Intent mainIntent= new Intent(ProfileActivity.this,MainActivity.class);
				mainIntent.putExtra("finish", true);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				break;
		default: break;
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
	/**
	 * overridePendingTransition has to come right after finish, so the open_main/close_next
	 * animation applies to this exit.
	 */
	public final void goBack () {
		this.finish();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
	
}
