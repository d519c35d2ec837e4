/*
 * Applies a fixed padding of 15 dp left and right and 10 dp top and bottom to a view, converted to
 * pixels with the display density.
 */
package com.evlalio.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public final class PaddingHelper {

	private static int     maxValue 	= 10000;
	private static int     scale    	= 2;
	private static float   density  	= 1.0f;

	private final Rect paddingRect 		= new Rect();
	private DisplayMetrics metrics;
	
	private final Context context;

	public PaddingHelper(Context context) {
		this.context = context;
	}

	/**
	 * Display metrics are read on first use and then cached. With the static factor at 1.0 and a
	 * display density of 2.0, 15 dp gives (int)(15*2*1+0.5) = 30 px, and the +0.5 rounds to the
	 * nearest pixel.
	 */
	private int dpToPixels(float dp) {
		if(metrics == null)
			metrics = context.getResources().getDisplayMetrics();
		return (int)(dp * metrics.density * density + 0.5f);
	}

	public final void applyPadding(View itemView) {
		itemView.setPadding(dpToPixels(15), dpToPixels(10), dpToPixels(15), dpToPixels(10));
	}
}
