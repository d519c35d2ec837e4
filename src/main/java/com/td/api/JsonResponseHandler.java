/*
 * Adapts an HTTP callback into JSON results. The raw response goes to onJsonResult(HttpResponse)
 * first. The body is then parsed into json and jsonArray, and json is delivered to
 * onJsonResult(JSONObject) on a new thread.
 */
package com.td.api;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JsonResponseHandler extends AsyncCallback {
	JSONObject json;
	JSONArray jsonArray;

	public JsonResponseHandler() {
		super();
		json = new JSONObject();
		jsonArray = new JSONArray();
	}

	@Override
	public void onComplete(HttpResponse response) {
		// Runs on the calling thread before any parsing, so this hook gets the response even when
		// the body is not JSON.
		onJsonResult(response);
		json = new JSONObject();
		jsonArray = new JSONArray();
		String jsonString = null;

		// Parse the response body; on failure report it as an error object
		try {
			jsonString = response.getBodyAsString();
			json = new JSONObject(jsonString);
		} catch (Exception e) {
			try {

				json.put("success", 0);
				
				// String.valueOf turns a body that could not be read into the text "null".
				json.put("errorMessage",String.valueOf(jsonString));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try {
			jsonArray = new JSONArray(jsonString);
		} catch (Exception e) {
			// response is not a JSON array
		}

		// The object hook runs on a fresh thread, not the UI thread, so overrides must post view
		// changes back themselves.
		new Thread(new Runnable() {
			public final void run() {
				JsonResponseHandler.this.onJsonResult(json);
			}
		}).start();

	}

	public void onJsonResult(JSONObject response) {

	}

	public void onJsonResult(HttpResponse response) {
	}

	@Override
	public void onError(Exception error) {
	}
}
