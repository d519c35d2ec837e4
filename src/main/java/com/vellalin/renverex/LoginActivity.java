/*
 * Runs the sign-in screen. onCreate fills the form from PrefsStore and routes taps to onClick. A
 * login tap checks the fields, shows a progress dialog and sends the encoded password through
 * MovieApi. The response handler then closes the dialog through dismissProgressDialog, which is
 * the one path that touches the shared progressDialog field from the callbacks. On success it
 * copies the account data into PrefsStore for the other screens and hands over to MainActivity.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.td.api.JsonTextResponseHandler;
import com.td.api.MovieApi;
import com.td.ui.PasswordEncoder;
import com.td.ui.PrefsStore;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared store: the values written here after login are the ones MainActivity, NapTienActivity
	 * and PlayerActivity read later.
	 */
	PrefsStore prefs;
	
	EditText userNameInput, passwordInput;
	View loginButton, registerView, forgetView;
	ProgressDialog progressDialog;
	
	Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login_screen);

		prefs = new PrefsStore(this);
		userNameInput = (EditText) findViewById(R.id.userName);
		passwordInput = (EditText) findViewById(R.id.pwd);
		loginButton = findViewById(R.id.llLogin);
		forgetView = findViewById(R.id.tvForget);
		registerView = findViewById(R.id.tvReg);

		// Any exception while reading the stored values is swallowed, so a failed read only leaves
		// the fields blank. The password field is normally empty, because a successful login
		// stores "" as the password.
		try {
			userNameInput.setText(this.prefs.getUserName());
			passwordInput.setText(this.prefs.getPassword());
		} catch (Exception e) {
		}

		loginButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		registerView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		
		
		switch (view.getId()) {
		case R.id.llLogin: {
			// The user name is lower-cased as well as trimmed, so "Alice " and "alice" send the
			// same name. The password is only trimmed, because its case matters.
			final String userName = userNameInput.getText().toString()
					.toLowerCase().trim();
			final String password = passwordInput.getText().toString().trim();

			// The check runs after trimming, so input made only of spaces counts as empty. In that
			// case no dialog is shown and no request is made.
			if (userName.equals("") || password.equals("")) {
				Toast.makeText(this, "Bạn cần nhập đầy đủ thông tin",
						Toast.LENGTH_LONG).show();
				break;
			}

			try {
				// onClick already runs on the UI thread, so this Runnable runs at once and the
				// dialog is up before the request starts.
				this.runOnUiThread(new Runnable() {

					public final void run() {
						try {
							progressDialog = ProgressDialog.show(
									LoginActivity.this, "", "Đang đăng nhập...");
							progressDialog
									.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public final boolean onKey(
												DialogInterface dialogInterface,
												int i, KeyEvent keyEvent) {
											// Any key press closes the dialog, but the request
											// keeps running. Returning false lets the key event go
											// on to normal handling.
											try {
												dialogInterface.dismiss();
											} catch (Exception e) {
											}
											return false;
										}

									});
						} catch (Exception e) {
						}
					}
				});

			} catch (Exception e) {
			}

			// Both callbacks close the dialog first, so it never outlives the request, whichever
			// way the request ends.
			MovieApi movieApi = new MovieApi(new JsonTextResponseHandler() {

				@Override
				public final void onJsonResult(final JSONObject response) {

					try {
						dismissProgressDialog();

						// If "success" is missing or not a number, the value stays 0 and the
						// response is treated as a failure.
						int succeed = 0;
						try {
							succeed = response.getInt("success");
						} catch (Exception e) {

						}

						// All fields are read before anything is written. A missing key makes
						// getString or getInt throw, the outer catch then shows the failure toast,
						// and PrefsStore is left exactly as it was.
						if (succeed == 1) {
							String newAccessCookie = response
									.getString("cookie");
							String userId = response
									.getString("userID");
							String accessToken = response
									.getString("accessToken");

							String avatarUrl = response
									.getString("userAvatarURL");
							String titleName = response.getString("userTitle");
							int cash = response.getInt("cash");
							String expire = response.getString("expDateStr");
							String email = response.getString("userEmail");
							String joinDate = response
									.getString("userJoindateStr");
							String lastDateAction = response
									.getString("userLastActiveStr");

							String exp = response.getString("expire");
							String network = response.getString("userNetwork");
							String region = response.getString("userRegion");
							String dfsv = response.getString("server");

							// commit it to prefs
							prefs.setAccessCookie(newAccessCookie);
							prefs.setAccessToken(accessToken);
							prefs.setAccessUserId(userId);
							prefs.setUserName(userName);
							// The password itself is not kept: the form asks for it again.
							prefs.setPassword("");
							prefs.setUrlAvatar(avatarUrl);
							prefs.setTitleName(titleName);
							prefs.setCash(cash);
							prefs.setExpireAccount(expire);
							prefs.setEmailUser(email);
							prefs.setJoinDate(joinDate);
							prefs.setLastDateAction(lastDateAction);
							prefs.setExpire(exp);
							prefs.setChooseServerRegionId(region);
							prefs.setChooseServerNetwork(network);
							prefs.setDfsv(dfsv);

							// finish() removes the login screen from the back stack, so Back from
							// MainActivity does not return here.
							runOnUiThread(new Runnable() {
								public final void run() {
									Toast.makeText(LoginActivity.this,
											"Đăng nhập thành công!",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								}
							});
						} else {
							// If the failure response has no "errorMessage", getString throws and
							// the generic failure toast from the outer catch is shown instead.
							final String errorMessage = response
									.getString("errorMessage");

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(LoginActivity.this,
											errorMessage, Toast.LENGTH_SHORT)
											.show();
								}
							});

						}
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "Đăng nhập thất bại!",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				@Override
				public final void onError(Throwable e) {
					try {
						dismissProgressDialog();

						Toast.makeText(LoginActivity.this,
								"Đăng nhập thất bại!", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					} catch (Exception x) {
					}
				}
			});

			// PasswordEncoder.encode is applied just before sending, so the plain form text never
			// reaches MovieApi. The two version strings are sent as fixed values.
			movieApi.login(userName, PasswordEncoder.encode(password),
					"1.0.1", "Android_1.0.1");

		}
			break;
		case R.id.tvForget:
			Intent intent1 = new Intent(LoginActivity.this,
					ForgetActivity.class);
			startActivity(intent1);
			break;

		case R.id.tvReg:
			Intent intent2 = new Intent(LoginActivity.this, RegActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Can be called from any thread, because the work is posted to the UI thread. The null and
	 * isShowing checks make it a no-op when no dialog was created or a key press already closed
	 * it.
	 */
	final void dismissProgressDialog() {
		try {
			runOnUiThread(new Runnable() {

				public final void run() {
					try {
						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {
					}
				}

			});

		} catch (Exception e) {
		}
	}
}
