/*
 * Holds static app settings: endpoint URLs, integer type codes, the preferences file name and an
 * error logger writing to the Android log under a fixed tag.
 */
package com.vellalin.renverex;

import android.util.Log;

public final class ApiConfig {
	public static String baseUrl = "https://api.videoportal.example/api/";
	/**
	 * These are built once when the class loads, so a later change to baseUrl does not reach them.
	 */
	public static String loginUrl = baseUrl + "login/";
	public static String filmListUrl = baseUrl + "filmlist/";
	public static String topFilmsUrl = baseUrl + "top/";
	public static String filmDetailUrl = baseUrl + "filmdetail/";
	public static String rootUrl = "https://api.videoportal.example/";

	public static int typeOne = 1;
	public static int typeTwo = 2;
	public static int typeThree = 3;
	public static int typeFour = 4;
	public static int typeFive = 5;

	public static int typeNone = 0;

	// ten file pref
	public static String preferencesName = "Kem_Preferences";

	public static void logError(String msg) {
		Log.e("Kem", msg);
	}
}
