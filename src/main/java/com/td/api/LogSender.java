/*
 * Sends GET requests and a log POST through one shared CookieHttpClient, and routes every reply to
 * the JsonResponseHandler given at construction.
 */
package com.td.api;

import com.d.a.http.CookieHttpClient;
import com.turbomanage.httpclient.ParameterMap;

public final class LogSender {

	private JsonResponseHandler callback;
	
	/**
	 * Static, so every LogSender shares it; the 10-second timeout set by any constructor applies
	 * to all of them.
	 */
	private static CookieHttpClient client = new CookieHttpClient();

	public LogSender(JsonResponseHandler callback) {
		client.setConnectionTimeout(10000);
		this.callback = callback;
	}	

	private static void send(String url, JsonResponseHandler responseHandler) {
		client.get(url, null, responseHandler);
	}
	
	public final void sendEpisodeRequest(String accesstoken, String expire, String movId, String epsId) {
		// Values are inserted by String.format without URL encoding, so they must already be
		// address-safe.
		String url = String.format("http://video.example/api/android/&mov_id=%s&eps_id=%s&accesstoken=%s&expire=%s",movId, epsId,accesstoken, expire);
		
		send(url, callback);
	}

	public final void sendRequest(String url) {
		send(url, callback);
	}

	public final void sendLog(String userId,String userName, String movie_name, String movieid, String epsid,String movie_link,String error_mes) {
		// These values are sent as POST parameters rather than in the address.
		ParameterMap params = new ParameterMap();	
		params.add("uid", userId);
		params.add("name", userName);
		params.add("mov_name", movie_name);
		params.add("mov_id", movieid);
		params.add("eps_id", epsid);		
		params.add("mov_link", movie_link);
		params.add("error_mes",error_mes);
		
		client.post("http://logs.example/api/log/",params,callback);
		
	}
}
