/*
 * Fills the screen with a single WebView created in code and loads a fixed page into it.
 */
package com.vellalin.renverex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ForgetActivity extends Activity {
	/**
	 * Kept as a field, so the view stays reachable from the activity after onCreate.
	 */
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Shows the forgotten-password page in a bare WebView with no other controls.
		webView.loadUrl("https://app.example/bar/forgot.php");
		setContentView(webView);
	}
}
