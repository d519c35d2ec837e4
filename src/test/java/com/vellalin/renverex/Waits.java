/*
 * Test helpers shared by the Robolectric tests: polling waits, a login, and synthetic taps and
 * swipes. Robolectric runs the main looper paused, so every wait idles it itself. Network replies
 * come in on other threads, so the waits also pass real time with sleeps. Server outages are
 * produced through StandInServer.stop and start.
 */
package com.vellalin.renverex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the main looper while the app's requests travel to the stand-in and back; drives screens. */
final class Waits {

	/**
	 * Polls for up to 15 s of real time. Each round first runs every main-looper task due at the
	 * current clock, so posted replies get handled, then checks the condition, then sleeps 20 ms.
	 * It fails the test with the given name on timeout, and an exception from the condition ends
	 * the wait at once.
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("Timed out waiting for " + what);
	}

	/** Takes the step with the stand-in stopped, waits until its failure is handled, then starts the stand-in again. */
	static void failing(Runnable step, Callable<Boolean> handled) throws Exception {
		StandInServer.stop();
		try {
			step.run();
			until("the failure", handled);
		} finally {
			StandInServer.start();
		}
	}

	/** Gives replies still on their way time to arrive. */
	static void settle() throws Exception {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user would, and waits until the session is stored. */
	static LoginActivity login(String name, String password) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userName)).setText(name);
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		activity.findViewById(R.id.llLogin).performClick();
		// Returns once the login screen has started any activity. peek leaves that intent queued,
		// so callers can still take it with getNextStartedActivity, as TabletBrowseTest.home does.
		until("the login", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	/** A finger put down at fromX and lifted at toX, on the middle line of the view. */
	static void swipe(View view, float fromX, float toX) {
		long now = android.os.SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0);
		// The move halfway between the two points, 50 ms after the down, lets the view see motion
		// before the up arrives another 50 ms later. For example, 300 to 50 moves through x = 175.
		MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(move);
		view.dispatchTouchEvent(up);
	}

	/** A tap at x on the middle line of the view. */
	static void tap(View view, float x) {
		tap(view, x, view.getHeight() / 2f);
	}

	/** A tap at x, y in the view. */
	static void tap(View view, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows the down by 50 ms at the same point, so the view sees a tap with no
		// movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
