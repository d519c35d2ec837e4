/*
 * Turns flings on a view into four swipe callbacks. onTouch feeds every event to a
 * GestureDetector, whose inner listener classifies the fling by its dominant axis and calls
 * onSwipeRight, Left, Up or Down. Subclasses override these and return true to consume the
 * gesture.
 */
package com.td.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector;

	public SwipeGestureListener() {
		gestureDetector = new GestureDetector(new FlingGestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger displacement picks the axis, which then needs over 100 pixels of
				// travel and over 100 pixels per second. A move of (150, 40) at 300 px/s is a
				// right swipe; (80, 20) is ignored.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 100
							&& Math.abs(velocityX) > 100) {
						if (diffX > 0) {
							result = onSwipeRight();
						} else {
							result = onSwipeLeft();
						}
					}
				} else {
					if (Math.abs(diffY) > 100
							&& Math.abs(velocityY) > 100) {
						if (diffY > 0) {
							result = onSwipeDown();
						} else {
							result = onSwipeUp();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * The default hooks do nothing and return false, leaving the fling unconsumed.
	 */
	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeUp() {
		return false;
	}

	public boolean onSwipeDown() {
		return false;
	}
}
