/*
 * Drives a DiscView under Robolectric. It builds the view in a real activity with a four-item
 * adapter, sends synthetic touches, steps the main looper frame by frame, and reads private
 * selection state by reflection. The tests cover the layout of the strip and dial children, clicks
 * from taps, drag and fling spinning, and the wrap-around arithmetic that maps a scroll position
 * to a selected slot. The looper is idled after each setup or layout change, so pending layouts
 * have run before anything is measured or touched.
 */
package com.evlalio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlalio.android.AppHelper;
import com.evlalio.android.adapter.IconListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscViewTest {

	/** The README's example adapter. */
	static class Channels extends BaseAdapter implements IconListAdapter {
		/**
		 * Four items, so the selection wraps every four slots in the arithmetic tests.
		 */
		final String[] names = { "VTV1", "VTV2", "VTV3", "HTV7" };
		public int getCount() { return names.length; }
		public Object getItem(int position) { return names[position]; }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) { return null; }
		public Drawable getIcon() { return new ColorDrawable(Color.BLUE); }
		public String getTitle() { return "Kênh"; }
		public String getSubtitle() { return "Truyền hình"; }
	}

	private final List<Integer> clicks = new ArrayList<Integer>();

	/** The README's example, then the disc on screen. */
	private DiscView disc() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.init(context);
		DiscView disc = new DiscView(context, null);
		disc.setAdapter(new Channels());
		// The logging listener is replaced two lines below by one that records positions, so only
		// the recording listener sees the test's clicks.
		disc.setOnItemClickListener((parent, view, position, id) -> Log.i("disc", "chosen " + position));
		context.setContentView(disc);
		disc.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
		// Idling runs the pending layout so the disc has its size and children before any test
		// touches it.
		shadowOf(Looper.getMainLooper()).idle();
		return disc;
	}

	private static void touch(View view, float y1, float y2, long duration) {
		long now = SystemClock.uptimeMillis();
		// All events share one down time. When y1 equals y2, a tap is just a down and an up;
		// duration sets the speed, so 200 px in 40 ms reads as a fling while 120 px in 1000 ms
		// does not.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y1, 0));
		if (y1 != y2) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + duration / 2, MotionEvent.ACTION_MOVE, 10, (y1 + y2) / 2, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + duration, MotionEvent.ACTION_MOVE, 10, y2, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + duration, MotionEvent.ACTION_UP, 10, y2, 0));
	}

	/** Taps the middle of the strip, where the selected item stands, and returns what it fired. */
	private int tapSelected(DiscView disc) {
		clicks.clear();
		touch(disc, disc.getHeight() / 2f, disc.getHeight() / 2f, 50);
		assertEquals(1, clicks.size());
		return clicks.get(0);
	}

	/**
	 * Lets the spin run for some frames. The disc reposts each frame at once; the host's clock
	 * moves only when the test moves it, so each frame gets 16 ms here.
	 */
	private static void animate(int frames) {
		for (int i = 0; i < frames; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// Each call runs one posted task, so the frames argument counts spin steps.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static int field(DiscView disc, String name) throws Exception {
		Field field = DiscView.class.getDeclaredField(name);
		field.setAccessible(true);
		// The private field is read by name, so renaming it in DiscView breaks these tests.
		return field.getInt(disc);
	}

	private static int selected(DiscView disc) throws Exception {
		return field(disc, "selectedIndex");
	}

	@Test
	public void laysOutTheStripAndDialAndTapOnTheSelectionClicksIt() {
		DiscView disc = disc();
		// Child 1 is the strip and child 0 the dial, which fills from the strip's right edge to
		// the disc's right edge.
		assertEquals(2, disc.getChildCount());
		View strip = disc.getChildAt(1), dial = disc.getChildAt(0);
		// The strip is 48 px at this density; the 53 px slot in the arithmetic test is this width
		// plus 5.
		assertEquals(48, strip.getWidth());
		assertEquals(strip.getRight(), dial.getLeft());
		assertEquals(disc.getWidth(), dial.getRight());
		assertEquals(0, tapSelected(disc));

		// With padding, a tap on the middle of the strip still falls on the selection.
		disc.setPadding(0, 40, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		clicks.clear();
		// The strip's top and height are read again after the relayout, so the tap follows
		// wherever the padding moved the strip.
		touch(disc, strip.getTop() + strip.getHeight() / 2f, strip.getTop() + strip.getHeight() / 2f, 50);
		assertEquals(0, (int) clicks.get(0));

		// An empty adapter lays out with nothing selected.
		disc.setAdapter(new Channels() {
			@Override
			public int getCount() { return 0; }
		});
		// This part has no assertion: it passes if the relayout finishes without throwing.
		disc.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scrollAndFlingMoveTheSelection() throws Exception {
		DiscView disc = disc();
		float middle = disc.getHeight() / 2f;
		// A slow 120 px drag moves about 2.3 slots of 53 px, so the selection goes from 0 to 2.
		touch(disc, middle + 60, middle - 60, 1000);
		assertEquals(2, selected(disc));
		assertEquals(2, tapSelected(disc));

		// A quick swipe keeps the disc spinning after the finger leaves.
		touch(disc, middle + 100, middle - 100, 40);
		// scrollPos is read at release, so the later check measures only the travel after the
		// finger left.
		int released = field(disc, "scrollPos");
		animate(300);
		assertTrue(field(disc, "scrollPos") > released + 100);
		// Example: a scrollPos of 1000 gives floorMod(1000, 212) = 152, and 152 / 53 = 2.
		assertEquals(Math.floorMod(field(disc, "scrollPos"), 212) / 53, selected(disc));
	}

	@Test
	public void tappingAnotherItemClicksItAndSpinsTowardIt() throws Exception {
		DiscView disc = disc();
		clicks.clear();
		// The tap falls one 53 px slot below the middle, which is item 1.
		touch(disc, disc.getHeight() / 2f + 53, disc.getHeight() / 2f + 53, 50);
		assertEquals(1, (int) clicks.get(0));
		// Sixty 16 ms frames give the spin about a second to settle on item 1.
		animate(60);
		assertEquals(1, selected(disc));
	}

	@Test
	public void selectionArithmeticWrapsBothWays() throws Exception {
		// A slot is 48 + 5 = 53 px at this density, and the four slots span 212.
		DiscView disc = disc();
		// From 0, 130 px passes two whole 53 px slots, so item 2 is selected.
		disc.scrollByDelta(130);
		assertEquals(2, selected(disc));
		// From 130, a move of -160 gives -30; floorMod(-30, 212) = 182, and 182 / 53 = 3.
		disc.scrollByDelta(-160);
		assertEquals(3, selected(disc));
		// Backwards, the selection is the slot just passed, as it is forwards.
		assertEquals(3, tapSelected(disc));
		// -30 - 70 = -100; floorMod gives 112, and 112 / 53 = 2.
		disc.scrollByDelta(-70);
		assertEquals(2, selected(disc));
		// A full turn of -212 leaves the position modulo 212 unchanged, so the selection stays 2.
		disc.scrollByDelta(-212);
		assertEquals(2, selected(disc));
	}
}
