/*
 * Lets the user pick a server cluster from a list and save that choice. onCreate shows the cached
 * server-list JSON from PrefsStore at once and fetches a new copy when none is cached or the
 * cached one is over three days old. showServers rebuilds servers with a leading "all" row, whose
 * ids come from the getDfsv setting, then adds one row per entry of the reply. Tapping a row
 * stores its position through setChooseServerSetting. The save button sends that row's region and
 * network ids with loadUserServer and, once the server accepts, stores them and closes the screen.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.ConfigInfo;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.ServerListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListServerActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ImageView backButton, settingsButton;
	Button saveButton;
	TextView chooseLabel, serverNameLabel, networkLabel, regionLabel;
	ListView serverList;
	ServerListAdapter serverAdapter;
	/**
	 * After showServers, index 0 always holds the "all" row and the server entries follow in reply
	 * order.
	 */
	ArrayList<ConfigInfo> servers = new ArrayList<ConfigInfo>();
	PrefsStore appConfig;
	LinearLayout rootLayout = null;
	ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_server);

		appConfig = new PrefsStore(this);

		rootLayout = (LinearLayout) findViewById(R.id.parent_list_server);

		backButton = (ImageView) findViewById(R.id.imgBack);
		settingsButton = (ImageView) findViewById(R.id.imgSetting);
		saveButton = (Button) findViewById(R.id.btn_save_selected);
		saveButton.setPadding(0, 5, 0, 5);
		chooseLabel = (TextView) findViewById(R.id.tvChoose);
		serverNameLabel = (TextView) findViewById(R.id.title_tenserver);
		networkLabel = (TextView) findViewById(R.id.title_tenmang);
		regionLabel = (TextView) findViewById(R.id.title_khuvuc);
		serverList = (ListView) findViewById(R.id.listServer);

		serverAdapter = new ServerListAdapter(this, servers);

		serverList.setSelector(R.drawable.list_server_selector);
		serverList.setOnItemClickListener(this);

		// SET TEXT FOR TEXT VIEW
		chooseLabel.setText(getString(R.string.choncumserver));
		settingsButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		serverList.setAdapter(serverAdapter);
		serverList.setOnItemClickListener(this);

		// * set font for text
		chooseLabel.setTypeface(AppUtils.getRegularTypeface(this));
		serverNameLabel.setTypeface(AppUtils.getBoldTypeface(this));
		networkLabel.setTypeface(AppUtils.getBoldTypeface(this));
		regionLabel.setTypeface(AppUtils.getBoldTypeface(this));
		saveButton.setTypeface(AppUtils.getArialTypeface(this));

		// reload the server list when nothing is cached or the cache is older than three days
		if (appConfig.getDataServer().equals("") || (System.currentTimeMillis() - appConfig.getDataServerDate()) / 1000 > 3 * 24 * 3600) {
			// The dialog appears only when nothing is cached; with a stale cache (saved four days
			// ago, 345600 s > 259200 s) the old list stays visible while the new one loads.
			if (appConfig.getDataServer().equals("")) {
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								loadingDialog = ProgressDialog.show(ListServerActivity.this, "", "loading...");
								loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										try {
											dialog.dismiss();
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
			}
			MovieApi api = new MovieApi(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// The reply and the current time are saved only when the reply is
						// non-empty, which resets the three-day age check.
						if (!response.toString().equals("")) {
							appConfig.setDataServer(response.toString());
							appConfig.setDataServerDate(System.currentTimeMillis());
						}
					} catch (Exception e) {
					}
					showServers(response);
				}
				@Override
				public void onFailure(Throwable e,
						JSONObject errorResponse) {
					// The dialog is closed so the screen is not left blocked; a cached list, if
					// any, stays shown.
					Toast.makeText(ListServerActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
					dismissLoading();
					super.onFailure(e, errorResponse);
				}
			});
			api.loadServerList();
		}
		// Runs whether or not a fetch was started, so a cached copy shows at once and a later
		// network reply replaces it.
		String server = appConfig.getDataServer();
		if (!server.equals("")) {
			try {
				showServers(new JSONObject(server));
			} catch (Exception e) {
			}
		}
	}

	final void showServers(JSONObject response) {
		dismissLoading();
		try {
			// Clearing first keeps the cached pass and the network pass from doubling the rows.
			servers.clear();
			int result = response.getInt("success");
			ConfigInfo info = new ConfigInfo();
			info.setTitle(getString(R.string.tatca));
			info.setSubtitle(getString(R.string.tatca));
			info.setSummary(getString(R.string.tatca));
			// stored as "networkId.regionId"
			String[] ids = appConfig.getDfsv().split("\\.");
			// A setting of "3.7" gives network "3" and region "7"; any other shape falls back to
			// "2" and "2".
			if (ids.length == 2) {
				info.networkId = ids[0];
				info.regionId = ids[1];
			} else {
				info.networkId = "2";
				info.regionId = "2";
			}
			servers.add(info);
			if (result == 1) {
				JSONArray list = response.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					JSONObject network = temp.getJSONObject("network");
					JSONObject region = temp.getJSONObject("region");
					info = new ConfigInfo();
					// Server rows are numbered from 1 in reply order.
					info.setTitle("Cụm server " + (i + 1));
					info.setSubtitle(network.getString("name"));
					info.setSummary(region.getString("name"));
					info.networkId = network.getString("id");
					info.regionId = region.getString("id");
					servers.add(info);
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						serverAdapter.setServers(servers);
					}
				});
			} else {
				Toast.makeText(ListServerActivity.this, "Khong lay dc danh sach server", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int selectedIndex = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack: {// Back
			closeActivity();
			break;
		}
		case R.id.btn_save_selected: {
			// A negative setting means nothing was chosen. The value is a position in servers,
			// counting the "all" row as 0; one the list does not hold (yet) is not a choice either.
			if (appConfig.getChooseServerSetting() < 0 || appConfig.getChooseServerSetting() >= servers.size()) {
				Toast.makeText(this, getString(R.string.chuachonserver), Toast.LENGTH_SHORT).show();
				break;
			}
			// The setting was checked above, so this index lies inside the list.
			final ConfigInfo selected = servers.get(appConfig.getChooseServerSetting());
			MovieApi api = new MovieApi(new AsyncHttpResponseHandler() {

				@Deprecated
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);

					// The ids are stored only after the server accepts the choice, so a failed
					// call keeps the previous selection.
					appConfig.setChooseServerNetwork(selected.networkId);
					appConfig.setChooseServerRegionId(selected.regionId);
					finish();
				}
				
				@Deprecated
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ListServerActivity.this, getString(R.string.loitaidulieu), Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			api.loadUserServer(appConfig.getAccessToken(), appConfig.getExpire(), selected.regionId, selected.networkId);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position counts the "all" row as 0 and is kept in PrefsStore, so it outlasts this
		// screen; the save button reads it back.
		appConfig.setChooseServerSetting(position);
		serverAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes the activity, and closeActivity then applies the closing
		// animation.
		super.onBackPressed();
		closeActivity();
	}

	private void closeActivity() {
		this.finish();
		// Called right after finish so this transition replaces the default one.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * Posts to the UI thread because network callbacks call it too, and checks for null since no
	 * dialog exists when a cached list was present.
	 */
	final void dismissLoading() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
}
