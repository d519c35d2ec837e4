/*
 * Static helpers for the UI: screen metrics read from the Activity's default display, lazily
 * loaded asset fonts, and formatting of server values.
 */
package com.td.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppUtils {
	public static Typeface boldFont, regularFont, arialFont;
	
	private static DisplayMetrics getDisplayMetrics(Context context) {
		// The cast means context must be an Activity; any other Context throws ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		return metrics;
	}

	public static float getDensity(Context context) {		
		return getDisplayMetrics(context).density;
	}
	
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

		
	public static Typeface getRegularTypeface(Context context) {
		// Loaded once and cached statically; the public field stays null until this getter first
		// runs.
		if (regularFont == null)
			regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/UVNHongHaHep_R.TTF");
		return regularFont;
	}
	
	public static Typeface getArialTypeface(Context context) {
		if (arialFont == null)
			arialFont = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.TTF");
		return arialFont;
	}
	
	public static Typeface getBoldTypeface(Context context) {
		if (boldFont == null)
			boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/UVNHongHaHep_B.TTF");
		return boldFont;
	}
	
	public static String toAbsoluteUrl(String url) {
		if(!url.startsWith("http"))
			return "http://media.example/" + url;		
		return url;
	}

	public static String formatDuration(String duration) {	
		// Integer division: "5400" gives "90" plus the unit suffix, and "59" gives "0".
		// Non-numeric text throws NumberFormatException.
		return String.valueOf(Integer.parseInt(duration) / 60) + " phút";
	}
	
	public static Date parseDate(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		// Starts as the current time and is kept when parsing fails, so a bad string yields now
		// instead of null.
		Date date = new Date();
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
