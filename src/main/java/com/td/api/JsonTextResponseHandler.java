/*
 * Turns a string response into JSON. A body that is not a JSON object becomes {success: 0,
 * errorMessage: body}, and the result is passed to onJsonResult on a new thread. Failures are
 * forwarded to onError.
 */
package com.td.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTextResponseHandler extends AsyncHttpResponseHandler {
	JSONObject json;
	JSONArray jsonArray;

	@Override
	@Deprecated
	public final void onSuccess(String jsonString) {
		json = new JSONObject();
		jsonArray = new JSONArray();

		try {
			json = new JSONObject(jsonString);
		} catch (Exception e) {
			try {

				json.put("success", 0);

				json.put("errorMessage", String.valueOf(jsonString));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try {
			jsonArray = new JSONArray(jsonString);
		} catch (Exception e) {
			// response is not a JSON array
		}

		new Thread(new Runnable() {
			public final void run() {
				JsonTextResponseHandler.this.onJsonResult(json);
			}
		}).start();

	}

	public void onJsonResult(JSONObject response) {

	}

	/**
	 * Final, so subclasses handle failures by overriding onError instead.
	 */
	@Override
	@Deprecated
	public final void onFailure(Throwable error) {
		onError(error);
	}

	public void onError(Throwable error) {
	}
}
