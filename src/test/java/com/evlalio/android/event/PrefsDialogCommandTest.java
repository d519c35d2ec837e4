/*
 * Checks that PrefsDialogCommand calls its callback's run only when its dialog closes with a
 * positive result. Counter extends CallbackListener and counts run calls, and all other hooks do
 * nothing, so the count reflects only run. The test runs under Robolectric, which lets the command
 * be built with an application context without a device.
 */
package com.evlalio.android.event;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlalio.android.CallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsDialogCommandTest {

	/** Counts its runs; every other hook does nothing. */
	static class Counter extends CallbackListener<Object> {
		int runs;
		public void run() { runs++; }
		public void fire() { }
		public void onCancel(DialogInterface dialog) { }
		public void onClick(DialogInterface dialog, int which) { }
		public void onDismiss(DialogInterface dialog) { }
		public boolean onPreferenceChange(Preference preference, Object newValue) { return false; }
		public boolean onPreferenceClick(Preference preference) { return false; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void afterTextChanged(Editable s) { }
		public void onClick(View v) { }
		public boolean onLongClick(View v) { return false; }
		public boolean onTouch(View v, MotionEvent event) { return false; }
		public void onAnimationStart(Animation animation) { }
		public void onAnimationEnd(Animation animation) { }
		public void onAnimationRepeat(Animation animation) { }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }
		public void onNothingSelected(AdapterView<?> parent) { }
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { }
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { return false; }
	}

	@Test
	public void onlyAPositiveCloseInvokesTheCallback() {
		PrefsDialogCommand command = new PrefsDialogCommand(RuntimeEnvironment.getApplication(), null);
		Counter counter = new Counter();
		// The callback is set before any close, so both closes report to the same Counter.
		command.setCallback(counter);
		// The negative close comes first, so a count still at zero shows it skipped the callback;
		// the positive close after it must raise the count to exactly 1.
		command.onDialogClosed(false);
		assertEquals(0, counter.runs);
		command.onDialogClosed(true);
		assertEquals(1, counter.runs);
	}
}
