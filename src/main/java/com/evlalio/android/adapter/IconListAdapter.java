/*
 * Adapter contract that also supplies an icon, title and subtitle.
 */
package com.evlalio.android.adapter;

import android.graphics.drawable.Drawable;
import android.widget.Adapter;

public interface IconListAdapter
	extends Adapter
{
	public Drawable getIcon();
	public String getTitle();
	public String getSubtitle();
}
