/*
 * Shows the signed-in user's profile, read entirely from PrefsStore: avatar, name, title, cash,
 * subscription expiry, email, join date and last-action date. Dates stored as "HH:mm:ss
 * dd/MM/yyyy" are shown as "dd/MM/yyyy". A back press, the back button or a swipe right closes the
 * screen through closeScreen. The settings button opens TabletListServerActivity, and quit clears
 * the stored credentials before starting MainActivity with "finish" set to true.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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
import java.util.Date;

public class TabletProfileActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, because the platform rejects
        // the request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabletprofile);
        init();
    }

    PrefsStore session;
    TextView nameText;
    TextView chooseText;
    ImageView avatarView;
    ImageButton backButton;
    ImageButton settingButton;
    Button saveButton;

    TextView expireText;
    TextView cashText;
    TextView emailText;
    TextView joinDateText;
    TextView lastDateText;
    TextView cashTitleText;

    TextView expireTitleText;
    TextView emailTitleText;
    TextView joinDateTitleText;
    TextView lastDateTitleText;

    TextView titleNameText;
    Button quitButton;
    /**
     * Avatar images fade in over 300 ms and are cached on disk only.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
    LinearLayout parentLayout = null;

    private void init() {
        session = new PrefsStore(this);
        parentLayout = (LinearLayout) findViewById(R.id.parrent_profile);
        backButton = (ImageButton) findViewById(R.id.imgBack);
        settingButton = (ImageButton) findViewById(R.id.imgSetting);
        saveButton = (Button) findViewById(R.id.btn_save_selected);
        avatarView = (ImageView) findViewById(R.id.imgAvar);
        chooseText = (TextView) findViewById(R.id.tvChoose);
        cashTitleText = (TextView) findViewById(R.id.title_cash);
        expireTitleText = (TextView) findViewById(R.id.title_Expire);
        emailTitleText = (TextView) findViewById(R.id.title_email);
        joinDateTitleText = (TextView) findViewById(R.id.title_joindate);
        lastDateTitleText = (TextView) findViewById(R.id.title_lastdateaction);
        nameText = (TextView) findViewById(R.id.tvName);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        cashText = (TextView) findViewById(R.id.tvCash);
        expireText = (TextView) findViewById(R.id.tvExpire);
        emailText = (TextView) findViewById(R.id.tvEmail);
        // Returning false leaves the long click unconsumed, so the view's default long-press
        // handling still runs.
        emailText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        joinDateText = (TextView) findViewById(R.id.tvJoinDate);
        lastDateText = (TextView) findViewById(R.id.tvLastDate);
        quitButton = (Button) findViewById(R.id.btn_quit);

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        // Only the settings button is offered on this screen, and the save button is hidden.
        saveButton.setVisibility(View.GONE);
        settingButton.setVisibility(View.VISIBLE);
        chooseText.setText(getString(R.string.thongtincanhan));

        // display infor
        ImageLoader.getInstance().displayImage(AppUtils.toAbsoluteUrl(session.getUrlAvatar()), avatarView,
                imageOptions);

        nameText.setText(session.getUserName());
        titleNameText.setText(session.getTitleName());

        // The cash value is shown with " khoai" appended.
        cashText.setText(session.getCash() + " khoai");

        String dateExpire = session.getExpire();
        // Date.getYear counts from 1900, so 1900 is added back. A parsed year of 1970 gives 70 +
        // 1900 = 1970, which is below 1980, so the chuadangkithuebao string is shown instead of
        // the raw value.
        if (AppUtils.parseDate(dateExpire).getYear() + 1900 < 1980) {
            expireText.setText(getString(R.string.chuadangkithuebao));
        } else {
            expireText.setText(dateExpire);
        }

        emailText.setText(session.getEmailUser());

        // Parsing with the first pattern and formatting with the second drops the time and keeps
        // day, month and year.
        String patternShow = "dd/MM/yyyy";
        String patternFromJsonJoinDate = "HH:mm:ss dd/MM/yyyy";

        SimpleDateFormat sdfjoin = new SimpleDateFormat(patternFromJsonJoinDate);
        SimpleDateFormat sdfresult = new SimpleDateFormat(patternShow);

        // Each date has its own try block, so a ParseException on one leaves that field with its
        // layout text and does not stop the other field from being filled.
        try {
            String joindate = session.getJoinDate();
            Date joindate2 = sdfjoin.parse(joindate);
            joindate = sdfresult.format(joindate2);
            joinDateText.setText(joindate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            String lastdate = session.getLastDateAction();
            Date lastdate2 = sdfjoin.parse(lastdate);
            lastdate = sdfresult.format(lastdate2);
            lastDateText.setText(lastdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty click listener makes the parent layout clickable without giving it any action.
        // Swipes are handled by the touch listener below.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only a right swipe closes the screen. Returning true for the other directions reports
        // them as handled and does nothing else.
        parentLayout.setOnTouchListener(new SwipeGestureListener() {
            @Override
            public boolean onSwipeRight() {
                closeScreen();
                return true;
            }

            @Override
            public boolean onSwipeUp() {
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                return true;
            }

            @Override
            public boolean onSwipeDown() {
                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.imgBack:
            closeScreen();
            break;
        case R.id.imgSetting:
            Intent serverOption = new Intent(this, TabletListServerActivity.class);
            startActivity(serverOption);
            break;

        // Sets the stored user name and password to empty strings, then starts MainActivity with
        // the "finish" extra set and FLAG_ACTIVITY_CLEAR_TOP.
        case R.id.btn_quit:
            this.finish();
            session.setUserName("");
            session.setPassword("");
            Intent login = new Intent(TabletProfileActivity.this, MainActivity.class);
            login.putExtra("finish", true);
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            this.finish();
            break;
        }

    }

    @Override
    public void onBackPressed() {
        // closeScreen runs after the default back handling so that the open_main and close_next
        // transition is applied.
        super.onBackPressed();
        closeScreen();
    }

    public void closeScreen() {
        this.finish();
        // Overriding the transition right after finish() makes the closing use these animations
        // instead of the default ones.
        this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

}
