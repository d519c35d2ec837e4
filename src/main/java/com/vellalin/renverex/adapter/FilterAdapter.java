/*
 * Lists genre names and shows a check icon on each genre whose id maps to true in selectedStates.
 * The map belongs to the caller, so changing it and calling notifyDataSetChanged updates the
 * icons.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.td.beans.GenresItem;
import com.td.ui.PrefsStore;
import com.vellalin.renverex.R;

import java.util.ArrayList;
import java.util.Hashtable;

public final class FilterAdapter extends BaseAdapter {

	PrefsStore sessionManager;
	Context context;
	ArrayList<GenresItem> genres = new ArrayList<GenresItem>();
	Hashtable<String, Boolean> selectedStates = new Hashtable<String, Boolean>();

	public FilterAdapter(Context ctx, ArrayList<GenresItem> list, Hashtable<String, Boolean> sls) {
		context = ctx;
		genres = list;
		sessionManager = new PrefsStore(context);
		// The caller's Hashtable is kept as given, so selections made elsewhere are seen on the
		// next bind.
		selectedStates = sls;
	}

	@Override
	public final int getCount() {
		return genres.size();
	}

	@Override
	public final Object getItem(int position) {
		return genres.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_detail_item, parent, false);
			FilterViewHolder holder = new FilterViewHolder();
			
			holder.nameView = (TextView) convertView.findViewById(R.id.txtFilterName);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.img_select);

			convertView.setTag(holder);
		}

		// Both new and recycled rows get their holder from the tag set at inflation.
		FilterViewHolder viewHolder = (FilterViewHolder) convertView.getTag();

		GenresItem s = genres.get(position);
		viewHolder.nameView.setText(s.name);

		// containsKey is checked first because get returns null for an absent id, and unboxing
		// that null would throw.
		if (selectedStates.containsKey(s.id) && selectedStates.get(s.id)) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	final class FilterViewHolder {
		TextView nameView;
		ImageView checkIcon;
	}
}
