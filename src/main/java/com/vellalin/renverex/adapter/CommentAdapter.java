/*
 * Binds a list of ItemDetail comments to rows, each showing the poster's avatar, user name, post
 * time and content rendered from HTML. Rows are recycled through a view holder kept in the row's
 * tag, and every row is disabled, so the list only displays comments.
 */
package com.vellalin.renverex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.beans.ItemDetail;
import com.vellalin.renverex.R;

import java.util.ArrayList;

public final class CommentAdapter extends BaseAdapter {
	Context context;
	ArrayList<ItemDetail> comments;
	/**
	 * RGB_565 drops alpha and uses half the memory of ARGB_8888; resetViewBeforeLoading clears a
	 * recycled row's previous avatar so it never shows beside another user's comment.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.poster_error)
			.showImageOnFail(R.drawable.poster_error)
			.resetViewBeforeLoading(true)
			.build();

	public CommentAdapter(Context context, ArrayList<ItemDetail> comments) {
		this.context = context;
		// Keeps the caller's list, so later changes show after notifyDataSetChanged.
		this.comments = comments;
	}

	@Override
	public final int getCount() {
		return comments.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean isEnabled(int position) {
		// Every row returns false, so rows cannot be clicked or highlighted.
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// Children are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_comment_item, parent, false);

			holder = new CommentViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.imgAvatar);
			holder.usernameView = (TextView) convertView.findViewById(R.id.txtUsername);
			holder.dateView = (TextView) convertView.findViewById(R.id.txtDatePost);
			holder.contentView = (TextView) convertView.findViewById(R.id.txtNoidung);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		ItemDetail cm = comments.get(position);
		ImageLoader.getInstance().displayImage(cm.avatar, holder.avatarView, displayOptions);
		holder.usernameView.setText(cm.userName);
		holder.dateView.setText(cm.postTime);
		// Content is parsed as HTML, so markup in a comment renders as styled text, not raw tags.
		holder.contentView.setText(Html.fromHtml(cm.content));

		return convertView;
	}

	final class CommentViewHolder {
		ImageView avatarView;
		TextView usernameView;
		TextView contentView;
		TextView dateView;
	}
}
