/*
 * Draws the image clipped to a circle and can resize itself to a fixed square given in dp.
 * applySize converts dp to pixels with the activity's density and rewrites the existing layout
 * params, so the view must already have params, for example by being inflated into a layout.
 */
package com.td.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.td.ui.AppUtils;

/**
 * The user's avatar, clipped to a circle. The small layout is for phone headers, the large one
 * for tablet headers.
 */
public class ImageViewRounded extends ImageView {
	private final Path clip = new Path();

	public ImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void applySmallLayout(Activity activity) {
		applySize(activity, 36);
	}

	public void applyLargeLayout(Activity activity) {
		applySize(activity, 56);
	}

	private void applySize(Activity activity, int dp) {
		// Example: 36 dp at density 2.0 gives 72 px, and the cast drops any fraction.
		int size = (int) (dp * AppUtils.getDensity(activity));
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = size;
		params.height = size;
		setLayoutParams(params);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side, so a non-square view still shows a whole circle
		// centred in it.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore bracket the clip so it does not affect later drawing on the same
		// canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
