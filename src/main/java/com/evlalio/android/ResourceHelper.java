package com.evlalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Locale;

public final class ResourceHelper {

	private static HashMap<Integer, Drawable> drawableCache;

	private static String    packageName;
	private static Context   context;
	private static Locale	 locale;
	private static Resources resources;

	/**
	 * Converts a value of the given unit into pixels, rounded.
	 *
	 * @param unit the type of unit required.
	 * @param value the value of the specified unit type.
	 * @return the value in pixels.
	 */
	public static int dpToPx(int unit, float value) {
		// Requires init to have run first, because resources stays null until then.
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Adding 0.5 before truncating rounds positive results; for example, 11 dp at density 1.5
		// is 16.5, which gives 17.
		return (int) (TypedValue.applyDimension(unit, value, metrics) + 0.5f);
	}

	public static int getResourceId(String name, String defType) {
		// Returns 0 when no resource with that name and type exists in this package.
		return resources.getIdentifier(name, defType, packageName);
	}

	public static void clearCache() {
		if(drawableCache != null) {
			drawableCache.clear();
			// After nulling, the next user has to create a new map.
			drawableCache = null;
		}
	}

	/**
	 * Called by AppHelper.init.
	 * @param context the app context.
	 */
	static void init(Context context) {
		ResourceHelper.context = context;
		ResourceHelper.packageName = context.getPackageName();
		ResourceHelper.resources = context.getResources();

		if(locale == null)
			locale = Locale.getDefault();

		// Every init starts with an empty drawable cache.
		clearCache();
	}

}
