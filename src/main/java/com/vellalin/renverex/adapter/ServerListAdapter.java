/*
 * Lists ConfigInfo servers, each row showing title, subtitle and summary in the regular typeface.
 * The chosen server is the row whose position equals the chosen-server index saved in preferences:
 * that row gets a check icon, red text and a highlighted background, and every other row gets
 * black text on white. The choice is stored by index, so reordering or replacing the list changes
 * which server appears chosen.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.td.beans.ConfigInfo;
import com.td.ui.AppUtils;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.R;

import java.util.ArrayList;

public final class ServerListAdapter extends BaseAdapter {

	Context context;
	PrefsStore sessionManager;
	ArrayList<ConfigInfo> servers;

	public ServerListAdapter(Context context, ArrayList<ConfigInfo> servers) {
		this.context = context;
		this.servers = servers;
		sessionManager = new PrefsStore(context);
	}

	@Override
	public final int getCount() {
		return servers.size();
	}

	@Override
	public final Object getItem(int position) {
		return getServer(position);
	}

	private ConfigInfo getServer(int position) {
		return servers.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on each call but used only when there is no recycled row.
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ServerListAdapter.ServerViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choose_server_item, null);
			holder = new ServerViewHolder();
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_choose_server_item);
			holder.serverNameView = (TextView) convertView
					.findViewById(R.id.serverName);
			holder.networkView = (TextView) convertView
					.findViewById(R.id.serverNetwork);
			holder.areaView = (TextView) convertView
					.findViewById(R.id.serverArea);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} else {
			holder = (ServerViewHolder) convertView.getTag();
		}
		ConfigInfo s = getServer(position);
		holder.serverNameView.setText(s.getTitle());
		holder.networkView.setText(s.getSubtitle());
		holder.areaView.setText(s.getSummary());

		// Typefaces are set on every bind, recycled rows included.
		holder.serverNameView.setTypeface(AppUtils.getRegularTypeface(context));
		holder.networkView.setTypeface(AppUtils.getRegularTypeface(context));
		holder.areaView.setTypeface(AppUtils.getRegularTypeface(context));

		// The saved choice is read on every bind, so after the setting changes,
		// notifyDataSetChanged moves the highlight. Both branches set the icon, all three colours
		// and the background, so a recycled row never keeps another row's highlight.
		if (position == sessionManager.getChooseServerSetting()) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			holder.areaView.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.serverNameView.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.networkView.setTextColor(context.getResources().getColor(
					R.color.red));
			convertView.setBackgroundResource(R.drawable.bg_happy);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
			holder.areaView.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.serverNameView.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.networkView.setTextColor(context.getResources().getColor(
					R.color.black));
			convertView
					.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * Swaps in the new list and redraws, so the saved index then points into the new list.
	 */
	public final void setServers(ArrayList<ConfigInfo> servers) {
		if (this.servers != null) {
			this.servers = null;
		}
		this.servers = servers;
		this.notifyDataSetChanged();
	}
	
	public final class ServerViewHolder {
		LinearLayout container;
		TextView serverNameView;
		TextView networkView;
		TextView areaView;
		ImageView selectIcon;
	}

}
