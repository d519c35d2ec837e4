/*
 * Sets the stored preference's summary to show each new value, or an empty string for null, and
 * always accepts the change. The summary goes on the field, not on the preference passed in.
 */
package com.evlalio.android.event;

import android.preference.Preference;

public class PreferenceListener<T extends Preference>
	implements Preference.OnPreferenceChangeListener
{

	protected T preference;
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		this.preference.setSummary(newValue == null ? "" : String.valueOf(newValue));
		return true;
	}

}
