/*
 * Renders views into bitmaps under Robolectric to check two things. First, RotatedTextView swaps
 * its measured sides and draws its text turned by 90 degrees. Second, FramePanel and RelativePanel
 * run a pending callback exactly once after layout. The ink bounds, the box around the dark
 * pixels, show the text's direction: wider than tall when flat, and taller than wide when turned.
 */
package com.evlalio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.evlalio.core.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing produce real pixels, which inkBounds reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsAndRotatedTextTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The bounds of the dark pixels: {width, height}. */
	private static int[] inkBounds(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A white background means that only drawn text counts as ink, meaning pixels whose red
		// channel is under 128.
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (Color.red(bitmap.getPixel(x, y)) < 128) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		// The values are distances between the outermost ink pixels, one less than the pixel span;
		// the tests only compare which of the two is larger.
		return new int[] { right - left, bottom - top };
	}

	private static RotatedTextView measured(RotatedTextView text) {
		// Unspecified specs let the text take its natural size, and the layout call then gives it
		// exactly that size.
		text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
		return text;
	}

	@Test
	public void rotatedTextSwapsItsSidesAndDrawsTurned() {
		RotatedTextView text = new RotatedTextView(activity, null);
		text.setText("Xin chao the gioi");
		text.setTextColor(Color.BLACK);
		measured(text);
		int width = text.getMeasuredWidth(), height = text.getMeasuredHeight();
		int[] flat = inkBounds(text);
		assertTrue(flat[0] > flat[1]);

		text.setTextRotation(Rotation._90, true, null);
		measured(text);
		// After a 90-degree turn the measured width equals the old height, and the measured height
		// equals the old width.
		assertEquals(height, text.getMeasuredWidth());
		assertEquals(width, text.getMeasuredHeight());
		int[] turned = inkBounds(text);
		assertTrue(turned[1] > turned[0]);
	}

	@Test
	public void panelsFireTheirCallbackOnceAfterTheNextLayout() {
		int[] fired = new int[2];
		FramePanel frame = new FramePanel(activity, null);
		RelativePanel relative = new RelativePanel(activity, null);
		frame.setPendingCallback(() -> fired[0]++);
		relative.setPendingAction(() -> fired[1]++);
		// Setting the callback leaves a layout pending, but nothing fires until a layout runs.
		assertTrue(frame.isLayoutRequested());
		assertEquals(0, fired[0]);
		for (ViewGroup panel : new ViewGroup[] { frame, relative }) {
			// Each panel gets two full passes, so a count of 1 shows the callback runs on the
			// first layout and is not repeated on the second.
			for (int pass = 0; pass < 2; pass++) {
				panel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
				panel.layout(0, 0, 100, 100);
			}
		}
		assertEquals(1, fired[0]);
		assertEquals(1, fired[1]);
	}
}
