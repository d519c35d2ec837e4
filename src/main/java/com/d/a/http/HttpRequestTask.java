package com.d.a.http;

import android.os.AsyncTask;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

/**
 * Runs one request off the main thread. Success goes to listener.onComplete and any failure to
 * listener.onError.
 */
public final class HttpRequestTask
	extends AsyncTask
	implements AsyncRequestExecutor
{
	private AsyncHttpClient client;
	private AsyncCallback listener;
	private Exception error;

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast holds because execute always passes an HttpRequest array.
		return executeRequest((HttpRequest[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		HttpResponse response = (HttpResponse) result;
		listener.onComplete(response);
	}

	public HttpRequestTask(AsyncHttpClient client, AsyncCallback listener) {
		this.client = client;
		this.listener = listener;
	}

	/**
	 * Runs the first request; on failure keeps the error and cancels the task.
	 * 
	 * @param params the request to run as the first element
	 * @return the response, or null on failure
	 */
	private HttpResponse executeRequest(HttpRequest... params) {
		try {
			if(params != null && params.length > 0) {
				HttpRequest request = params[0];
				
				// execute request
				return client.execute(request);
			}
			else {
				throw new IllegalArgumentException("HttpRequestTask takes exactly one argument of type HttpRequest");
			}
		}
		catch (Exception e) {
			error = e;
			// A cancelled task calls onCancelled instead of onPostExecute, so the listener
			// receives onError with the saved error.
			cancel(true);
		}
		return null;
	}
	
	@Override
	protected final void onCancelled() {
		listener.onError(error);
	}

	@Override
	public final void execute(HttpRequest request) {
		// An AsyncTask can execute only once, so each task carries exactly one request.
		super.execute(new HttpRequest[]{request});
	}

}
