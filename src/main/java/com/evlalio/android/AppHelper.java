/*
 * Holds one process-wide AppHelper bound to the application context. init also prepares
 * ResourceHelper and installs an AndroidLogger, and release drops the context and the instance.
 */
package com.evlalio.android;

import android.content.Context;
import android.os.Build;

import com.evlalio.core.LogBase;

public final class AppHelper {

	private static AppHelper instance;

	/**
	 * Emulator detection only checks whether the device model name ends in sdk.
	 */
	private static final boolean isEmulator		= Build.MODEL.endsWith("sdk");
	public static       String  appName			= "Aniqroid";

	private Context context;

	private AppHelper(Context context) {
		this.context = context;
	}

	public static void release() {
		if(instance != null) {
			instance.context = null;
			instance = null;
		}
	}

	/**
	 * Called by Application.onCreate method.
	 * @param context the app context.
	 */
	public static void init(Context context) {
		ResourceHelper.init(context);
		LogBase.setInstance(new AndroidLogger());

		// Repeated init calls reuse the existing instance and only swap its context.
		if(instance == null)
			instance = new AppHelper(context);
		else
			instance.context = context;
	}

}
