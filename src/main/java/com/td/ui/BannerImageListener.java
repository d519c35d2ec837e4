/*
 * Adds a loaded banner bitmap to a row container, scaled to the adapter's row height with its
 * aspect ratio kept. It does nothing if the container has since been rebound to another film.
 */
package com.td.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vellalin.renverex.adapter.FilmAdapter;

public final class BannerImageListener extends SimpleImageLoadingListener {
	
	LinearLayout container;
	FilmAdapter host;
	/** The container's tag when the load began; another tag means the row now shows another film. */
	Object binding;

	public BannerImageListener(FilmAdapter host,LinearLayout container) {
		this.host = host;
		this.container = container;
		this.binding = container.getTag();
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Identity check against the tag saved at construction, so a recycled row drops the stale
		// image.
		if (container.getTag() != binding)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Width follows the aspect ratio: a 400x300 bitmap with row height 150 gets 150*400/300 =
		// 200.
		int newWidth = (host.getRowHeight() * width) / height;
		// Stored on the adapter and read back below, so the adapter keeps the most recently
		// computed item size.
		host.setItemParams(new LinearLayout.LayoutParams(newWidth, host.getRowHeight()));

		ImageView img = new ImageView(container.getContext());
		img.setLayoutParams(host.getItemParams());
		img.setPadding(0, 0, host.getSpacing(), 0);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setBackgroundColor(16777215);
		img.setImageBitmap(bitmap);

		container.addView(img);		
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {		
	}

}
