/*
 * Lets the user choose a server group and saves that choice to the account. The server list JSON
 * is cached in PrefsStore with a timestamp: a cache no older than three days is used as it is,
 * otherwise the list is fetched again, with a progress dialog only when there is no cache at all.
 * showServers rebuilds the entries, always starting with an "all" entry, and a row click stores
 * the chosen position. The save button sends that entry's region and network to the server and
 * stores them locally only once the server accepts them.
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.td.api.MovieApi;
import com.td.beans.ConfigInfo;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.adapter.ServerListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabletListServerActivity extends Activity implements
View.OnClickListener, AdapterView.OnItemClickListener {

	ImageView backButton, settingsButton;
	Button saveButton;
	TextView chooseText, serverNameTitle, networkTitle, regionTitle;
	ListView serverList;
	ServerListAdapter serverAdapter;
	ArrayList<ConfigInfo> servers = new ArrayList<ConfigInfo>();
	private static int unselectedIndex = -1;
	PrefsStore settings;
	ProgressDialog progressDialog;
	LinearLayout parentLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_choose_server);
		settings = new PrefsStore(this);
		parentLayout = (LinearLayout) findViewById(R.id.parent_list_server);
		backButton = (ImageView) findViewById(R.id.imgBack);
		settingsButton = (ImageView) findViewById(R.id.imgSetting);
		saveButton = (Button) findViewById(R.id.btn_save_selected);
		saveButton.setPadding(0, 5, 0, 5);
		chooseText = (TextView) findViewById(R.id.tvChoose);
		serverNameTitle = (TextView) findViewById(R.id.title_tenserver);
		networkTitle = (TextView) findViewById(R.id.title_tenmang);
		regionTitle = (TextView) findViewById(R.id.title_khuvuc);
		serverList = (ListView) findViewById(R.id.listServer);
		serverAdapter = new ServerListAdapter(this,
				servers);
		serverList.setSelector(R.drawable.list_server_selector);
		serverList.setOnItemClickListener(this);
		chooseText.setText(getString(R.string.choncumserver));
		settingsButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		serverList.setAdapter(serverAdapter);
		serverList.setOnItemClickListener(this);
		chooseText.setTypeface(AppUtils.getRegularTypeface(this));
		serverNameTitle.setTypeface(AppUtils.getBoldTypeface(this));
		networkTitle.setTypeface(AppUtils.getBoldTypeface(this));
		regionTitle.setTypeface(AppUtils.getBoldTypeface(this));
		saveButton.setTypeface(AppUtils.getArialTypeface(this));

		// The age is in seconds: a cache stored 80 hours ago is 288000 s old, which is above
		// 259200, so it is fetched again.
		if (!settings.getDataServer().equals("")
				&& (System.currentTimeMillis() - settings.getDataServerDate())
				/ 1000 <= 259200) {
			// cached server list is at most three days old
		} else {
			if (settings.getDataServer().equals("")) {
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								progressDialog = ProgressDialog.show(
										TabletListServerActivity.this, "",
										"loading...");
								// Any key press closes the dialog; returning false still lets the
								// key be handled as usual.
								progressDialog
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(
											DialogInterface dialog,
											int keyCode, KeyEvent event) {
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

			new MovieApi(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// The timestamp is renewed only when a response is received, so a failed
						// fetch leaves the old cache and its age unchanged.
						if (!response.toString().equals("")) {
							settings.setDataServer(response.toString());
							settings.setDataServerDate(System
									.currentTimeMillis());
						}
					} catch (Exception e) {
					}
					showServers(response);

				}

				@Override
				public void onFailure(Throwable arg0, JSONObject arg1) {
					Toast.makeText(TabletListServerActivity.this,
							getString(R.string.loitaidulieu),
							Toast.LENGTH_SHORT).show();
					dismissProgress();
					super.onFailure(arg0, arg1);
				}
			}).loadServerList();
		}
		// A cached list, fresh or stale, is shown at once; when a fetch was started, its reply
		// later rebuilds the list through showServers.
		String serverlist = settings.getDataServer();
		if (!serverlist.equals(""))
			try {
				JSONObject response = new JSONObject(serverlist);
				showServers(response);

			} catch (Exception ex) {
			}

	}

	/**
	 * Positions are offset by one because the "all" entry comes first: array item i becomes
	 * position i + 1. Its ids come from getDfsv split on dots, so "3.1" gives network 3 and region
	 * 1, and any value without exactly two parts gives "2" and "2".
	 */
	void showServers(JSONObject response) {
		dismissProgress();
		try {
			servers.clear();
			int success = response.getInt("success");
			ConfigInfo data = new ConfigInfo();
			data.setTitle(getString(R.string.tatca));
			data.setSubtitle(getString(R.string.tatca));
			data.setSummary(getString(R.string.tatca));
			String serverInfo = settings.getDfsv();
			String arrServer[] = serverInfo.split("\\.");
			if (arrServer.length == 2) {
				data.networkId = arrServer[0];
				data.regionId = arrServer[1];
			} else {
				data.networkId = "2";
				data.regionId = "2";
			}
			servers.add(data);
			if (success == 1) {
				JSONArray list;
				list = response.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsobj = list.getJSONObject(i);
					JSONObject jsNetwork = jsobj.getJSONObject("network");
					JSONObject jsRegion = jsobj.getJSONObject("region");
					data = new ConfigInfo();
					data.setTitle("Cụm server " + (i + 1));
					data.setSubtitle(jsNetwork.getString("name"));
					data.setSummary(jsRegion.getString("name"));

					data.networkId = jsNetwork.getString("id");
					data.regionId = jsRegion.getString("id");
					servers.add(data);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						serverAdapter.setServers(servers);
					}
				});
			} else {

				Toast.makeText(TabletListServerActivity.this,
						"Khong lay dc danh sach server", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:

			closeScreen();
			break;
		case R.id.btn_save_selected:
			// The stored setting is a list position from onItemClick; a negative value, or one the
			// list does not hold (yet), means nothing has been chosen.
			if (settings.getChooseServerSetting() >= 0 && settings.getChooseServerSetting() < servers.size()) {
				// Final, so the callbacks act on the entry chosen when save was pressed.
				final ConfigInfo selected = servers.get(settings
						.getChooseServerSetting());
				new MovieApi(new AsyncHttpResponseHandler() {
					@Override
					@Deprecated
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						// The choice is stored only after the server accepts it; on failure the
						// screen stays open with a toast.
						settings.setChooseServerNetwork(selected.networkId);
						settings.setChooseServerRegionId(selected.regionId);
						finish();

					}

					@Override
					@Deprecated
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(TabletListServerActivity.this,
										getString(R.string.loitaidulieu),
										Toast.LENGTH_SHORT).show();
							}
						});
					};
				}).loadUserServer(settings.getAccessToken(),
						settings.getExpire(), selected.regionId, selected.networkId);

			} else {
				Toast.makeText(this, getString(R.string.chuachonserver),
						Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * The position is kept in PrefsStore, so it still applies if the screen is opened again.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// set selected item index
		settings.setChooseServerSetting(arg2);

		serverAdapter.notifyDataSetChanged();

	}

	/**
	 * closeScreen adds the transition animation to the finish that super.onBackPressed already
	 * started.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeScreen();
	}

	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * progressDialog is null unless the fetch started with no cache, hence the check.
	 */
	void dismissProgress() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {

		}
	}

}
