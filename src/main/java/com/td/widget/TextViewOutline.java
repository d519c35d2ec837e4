/*
 * Draws the text twice in onDraw: first as a black stroke, then as a fill in the view's own colour
 * on top of it.
 */
package com.td.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Subtitle text: each glyph is drawn with a black outline under its fill, so it stays readable
 * over any picture.
 */
public class TextViewOutline extends TextView {
	/**
	 * True only while onDraw runs, so the invalidate calls caused by setTextColor are dropped.
	 */
	private boolean drawing;

	public TextViewOutline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void invalidate() {
		// The colour swaps of onDraw would otherwise ask for another draw each time.
		if (!drawing)
			super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawing = true;
		int textColor = getCurrentTextColor();
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		// The outline width scales with text size: 24 px text gives 3 px, and small text keeps at
		// least 2 px.
		paint.setStrokeWidth(Math.max(2f, getTextSize() / 8f));
		setTextColor(Color.BLACK);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		// The original colour is restored before the fill pass, so getCurrentTextColor reads it
		// again on the next draw.
		setTextColor(textColor);
		super.onDraw(canvas);
		drawing = false;
	}
}
