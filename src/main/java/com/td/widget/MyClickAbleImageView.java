/*
 * Darkens the image with a translucent black filter while the view is pressed and removes the
 * filter otherwise.
 */
package com.td.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A poster that darkens while it is pressed.
 */
public class MyClickAbleImageView extends ImageView {

	public MyClickAbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// drawableStateChanged runs on each change of state, so the filter follows the press as it
		// starts and ends; an alpha of 100 out of 255 dims by about 40 percent.
		if (isPressed())
			setColorFilter(Color.argb(100, 0, 0, 0));
		else
			clearColorFilter();
	}
}
