/*
 * Shows the top-up payment page in a WebView. Before loading it, onCreate copies the access token
 * and access cookie from PrefsStore into WebView cookies. The page's load progress drives a
 * progress bar, and both exits close with a slide-down animation to match how
 * MainActivity.openTopUp slides it in.
 */
package com.vellalin.renverex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.td.ui.PrefsStore;

public class NapTienActivity extends Activity implements View.OnClickListener {
	// Opens every link inside the same WebView
	private final class SameViewWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL keeps every link inside this WebView instead of
			// passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	WebView webView;
	TextView backButton;
	ProgressBar progressBar;
	PrefsStore session;

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nap_tien);
		session = new PrefsStore(this);
		backButton = (TextView) findViewById(R.id.btn_back);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		// CookieSyncManager.createInstance must run before the getInstance().sync() call below,
		// which would otherwise fail.
		CookieSyncManager.createInstance(webView.getContext());
		// The session cookies are Secure and the page is loaded over HTTPS, so they never travel in
		// clear text.
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		// The values come from the prefs written by LoginActivity on a successful login: the
		// access token goes into pub_userid and the access cookie into pub_password, for each
		// host.
		cookieManager.setCookie("https://portal.example", "pub_userid="
				+ session.getAccessToken() + "; Secure");
		cookieManager.setCookie("https://portal.example", "pub_password="
				+ session.getAccessCookie() + "; Secure");
		cookieManager.setCookie("https://streamhost.example", "pub_userid="
				+ session.getAccessToken() + "; Secure");
		cookieManager.setCookie("https://streamhost.example", "pub_password="
				+ session.getAccessCookie() + "; Secure");

		cookieManager.setCookie("pub_userid", session.getAccessToken());
		cookieManager.setCookie("pub_password", session.getAccessCookie());
		
		cookieManager.setCookie("https://streamhost.example", "pub_userid="
				+ session.getAccessToken() + ";" + 
		"pub_password="
		+ session.getAccessCookie() + "; Secure");
		
		cookieManager.setCookie("https://streamhost.example/movie/payment/", "pub_userid="
				+ session.getAccessToken() + ";" + 
		"pub_password="
		+ session.getAccessCookie() + "; Secure");
		
		// Flushes the cookies set above so they are in place before loadUrl runs.
		CookieSyncManager.getInstance().sync();

		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100. At 100 the bar hides and resets to 0, so the next
				// page starts from an empty bar.
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setProgress(0);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}

			}
		});
		webView.setWebViewClient(new SameViewWebViewClient());
		webView.loadUrl("https://streamhost.example/movie/payment/");

		backButton.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// The exit animation has to be set right after the screen closes to take effect.
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change_slide, R.anim.slide_out_down);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.no_change_slide, R.anim.slide_out_down);
			break;
		}
	}

}
