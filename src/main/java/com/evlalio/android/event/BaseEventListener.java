/*
 * Marker interface, with no methods, for the app's event listeners.
 */
package com.evlalio.android.event;

import java.util.EventListener;

public interface BaseEventListener
	extends EventListener
{
}
