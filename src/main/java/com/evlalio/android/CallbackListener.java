package com.evlalio.android;

import android.content.DialogInterface;
import android.preference.Preference;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlalio.android.event.BaseEventListener;
import com.evlalio.android.event.EventCallback;

/**
 * Abstract base that can be registered as any of the listed Android listener types, the app's
 * event interfaces, or a Runnable. It implements none of their methods, so a concrete subclass
 * must supply every one of them.
 */
public abstract class CallbackListener<T>
	implements
	//DialogInterface
	DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
	//Preference
	Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
	//TextWatcher
	TextWatcher,
	//View
	View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
	//AnimationListener
	Animation.AnimationListener,
	//AdapterView
	AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
	// CompoundButton
	CompoundButton.OnCheckedChangeListener,
	// TextView
	TextView.OnEditorActionListener,
	// Other
	BaseEventListener, EventCallback, Runnable
{
	/**
	 * Gives callers such as PrefsDialogCommand one entry point that runs the subclass's run body
	 * directly on the calling thread.
	 */
	public final void invoke() {
		run();
	}
}
