/*
 * Builds request addresses for the media API and sends them through one static AsyncHttpClient;
 * every reply goes to the handler passed to the constructor. Simple endpoints use sendApiRequest.
 * Parameterised ones collect name/value pairs, usually skipping empty strings, and turn them into
 * an address with buildQueryUrl. Login posts a form body instead. Each load call returns at once,
 * and results arrive only through the callback.
 */
package com.td.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class MovieApi {

	private AsyncHttpResponseHandler callback;	
	
	/**
	 * Shared by all MovieApi instances, so requests from different screens go through the same
	 * client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public MovieApi(AsyncHttpResponseHandler callback) {
		this.callback = callback;
	}	

	private static void sendApiRequest(String path, AsyncHttpResponseHandler responseHandler) {
		String url = buildUrl("http://media.example/api/", path);
		client.get(url, responseHandler);
	}

	private static void send(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	private static String buildUrl(String baseUrl, String apiPath) {
		return baseUrl + apiPath + "/";
	}

	/**
	 * Each pair is appended as "&name=value" with only the value passed through Uri.encode. For
	 * [accesstoken="a b"] and path "top" the result is ".../api/top/&accesstoken=a%20b".
	 */
	private static String buildQueryUrl(String baseUrl, String apiPath, List<BasicNameValuePair> queryValues) {
		String url = buildUrl(baseUrl, apiPath);
		for (int i = 0; i < queryValues.size(); i++) {
			BasicNameValuePair value = queryValues.get(i);
			String name = value.getName();
			String val = value.getValue();				
			url += "&" + name + "=" + Uri.encode(val);			
		}
		// Values are already encoded, so this only reaches spaces left in the base, path or names.
		url = url.replace(" ", "%20");
		return url;
	}

	public final void loadFeatureList() {
		sendApiRequest("feature", callback);
	}

	public final void loadHomePage() {
		sendApiRequest("home", callback);
	}

	public final void loadTopFilms(String accesstoken, String expire) {
		List<BasicNameValuePair> apiParams = new ArrayList<BasicNameValuePair>();
		// An empty token or expiry is left out of the address rather than sent blank; a null
		// argument throws NullPointerException here.
		if (!accesstoken.equals(""))
			apiParams.add(new BasicNameValuePair("accesstoken", accesstoken));
		if (!expire.equals(""))
			apiParams.add(new BasicNameValuePair("expire", expire));
		send(buildQueryUrl("http://media.example/api/", "top", apiParams), callback);
	}

	public final void loadFilmList(String accesstoken, String expire, String filters, String orderBy, String page) {
		
			// Arguments fill the slots in order. filters is appended as raw, pre-formatted query
			// text, and only its spaces are escaped below.
			String url = String.format("%sfilmlist/&accesstoken=%s&expire=%s&order=%s&page=%s&%s",
				"http://media.example/api/", accesstoken, expire, orderBy, page,filters);
		send(url.replace(" ", "%20"), callback);	
	}

	public final void loadFilteredFilms(String accesstoken, String expire,
			String search, String type, String orderBy, String dir, String feature, String country, String year, String page,String datestart,String dateend) {
		// Type "5" switches to the top-films request, dropping every other filter argument.
		if (type.equals("5")) {
			loadTopFilms(accesstoken, expire);
		}else{
		List<BasicNameValuePair> apiParams = new ArrayList<BasicNameValuePair>();
		if (!accesstoken.equals(""))
			apiParams.add(new BasicNameValuePair("accesstoken", accesstoken));
		if (!expire.equals(""))
			apiParams.add(new BasicNameValuePair("expire", expire));
		if (!search.equals(""))
			apiParams.add(new BasicNameValuePair("q", search));
		if (!type.equals(""))
			apiParams.add(new BasicNameValuePair("type", type));
		if (!orderBy.equals(""))
			apiParams.add(new BasicNameValuePair("order", orderBy));
		// With no explicit direction, sorting by "name" goes ascending and any other order goes
		// descending.
		if (!dir.equals(""))
			apiParams.add(new BasicNameValuePair("dir", dir));
		else {
			if (orderBy.equals("name"))
				apiParams.add(new BasicNameValuePair("dir", "asc"));
			else
				apiParams.add(new BasicNameValuePair("dir", "desc"));	
		}			
		if (!feature.equals(""))
			apiParams.add(new BasicNameValuePair("feature", feature));
		if (!country.equals(""))
			apiParams.add(new BasicNameValuePair("country", country));
		if (!year.equals(""))
			apiParams.add(new BasicNameValuePair("year", year));
		// An empty page becomes "0", so this request always carries a page number.
		if (!page.equals(""))
			apiParams.add(new BasicNameValuePair("page", page));
		else
			apiParams.add(new BasicNameValuePair("page", "0"));
		if (!datestart.equals(""))
			apiParams.add(new BasicNameValuePair("datestart", datestart));
		if (!dateend.equals(""))
			apiParams.add(new BasicNameValuePair("dateend", dateend));		
		
		send(buildQueryUrl("http://media.example/api/", "filmlist", apiParams), callback);
		}
	}

	public final void login(String username, String password,String appVer, String ipaver) {
		try{
			// The credentials go over HTTPS in the form body, not in the address.
			RequestParams apiParams = new RequestParams();
			apiParams.put("username", username);
			apiParams.put("password", password);
			apiParams.put("version", appVer);
			apiParams.put("ipaver", ipaver);
			
			client.post(buildUrl("https://media.example/api/", "login"), apiParams, callback);
		}catch (Exception ex) {
			// Any exception while building or sending the request is printed and swallowed, so the
			// caller never sees it.
			ex.printStackTrace();
		}
	}

	

	public final void loadFilmDetail(String accesstoken, String expire,
			String movID, int page) {
		List<BasicNameValuePair> apiParams = new ArrayList<BasicNameValuePair>();
		
		apiParams.add(new BasicNameValuePair("accesstoken", accesstoken));
		apiParams.add(new BasicNameValuePair("expire", expire));
		apiParams.add(new BasicNameValuePair("id", movID));
		apiParams.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Page size and status are fixed at 10 and 0; only the page index varies per call.
		apiParams.add(new BasicNameValuePair("size", String.valueOf(10)));
		apiParams.add(new BasicNameValuePair("status", String.valueOf(0)));
		
		send(buildQueryUrl("http://media.example/api/", "filmdetail", apiParams), callback);	
		}
public final void loadUserServer(String accesstoken, String expire,
		String regionId, String network) {
	List<BasicNameValuePair> apiParams = new ArrayList<BasicNameValuePair>();
	
	apiParams.add(new BasicNameValuePair("accesstoken", accesstoken));
	apiParams.add(new BasicNameValuePair("expire", expire));
	apiParams.add(new BasicNameValuePair("region", regionId));
	apiParams.add(new BasicNameValuePair("network", network));
	// Unlike the filter requests, every value is sent even when empty, and type is always 1.
	apiParams.add(new BasicNameValuePair("type", String.valueOf(1)));
	
	send(buildQueryUrl("http://media.example/api/", "userserver", apiParams), callback);
	}

	public final void loadServerList() {
		sendApiRequest("serverlist", callback);
	}


}
