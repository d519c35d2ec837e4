/*
 * A dialog preference that runs an action. When its dialog closes with a positive result it
 * invokes the registered CallbackListener; otherwise, or when no callback is set, it does nothing.
 */
package com.evlalio.android.event;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.evlalio.android.CallbackListener;

public class PrefsDialogCommand
	extends DialogPreference {

	/**
	 * Null until setCallback is called, and it can be replaced at any time before the dialog
	 * closes.
	 */
	private CallbackListener callback;
	
	public PrefsDialogCommand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefsDialogCommand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets what a positive close of the dialog invokes.
	 */
	public void setCallback(CallbackListener callback) {
		this.callback = callback;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult) {
			if(callback != null) {
				callback.invoke();
			}
		}
	}
}
