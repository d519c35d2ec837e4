/*
 * Event listener with a single no-argument fire method.
 */
package com.evlalio.android.event;

import java.util.EventListener;

public interface EventCallback
	extends EventListener
{
	public void fire();
}
