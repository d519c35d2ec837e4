/*
 * Ties the app lifecycle to the helpers: they are set up before super.onCreate, the drawable cache
 * is cleared on low memory, and helper state is released after termination.
 */
package com.evlalio.android;

public class Application
	extends android.app.Application
{
	@Override
	public void onCreate() {
		AppHelper.init(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		ResourceHelper.clearCache();
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		AppHelper.release();
	}
}
