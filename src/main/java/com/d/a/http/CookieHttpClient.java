/*
 * Sets up the platform HTTP stack once when the class loads, then builds an AsyncHttpClient with
 * an empty user agent whose requests run on tasks made by RequestTaskFactory.
 */
package com.d.a.http;

import android.os.Build;

import java.net.CookieHandler;
import java.net.CookieManager;

import com.turbomanage.httpclient.AsyncHttpClient;

public final class CookieHttpClient
	extends AsyncHttpClient
{
	static {
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
            System.setProperty("http.keepAlive", "false");
 
        // At exactly SDK 8 neither branch runs; above it, a process-wide CookieManager is
        // installed only if no handler is set, so an existing handler is kept.
        if (Build.VERSION.SDK_INT > 8)
        {
            if (CookieHandler.getDefault() == null)
                CookieHandler.setDefault(new CookieManager());
        }
    }

	public CookieHttpClient() {
		this("");
	}
	
	private CookieHttpClient(String agent) {
		super(new RequestTaskFactory(), agent);
	}

}
