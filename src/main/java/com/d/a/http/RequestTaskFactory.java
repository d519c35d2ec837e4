/*
 * Lets AsyncHttpClient run each asynchronous request on a new HttpRequestTask, given the client
 * that executes it and the callback that receives the outcome.
 */
package com.d.a.http;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;

public final class RequestTaskFactory
	implements AsyncRequestExecutorFactory
{

	@Override
	public final AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client, AsyncCallback listener) {
		return new HttpRequestTask(client, listener);
	}

}
