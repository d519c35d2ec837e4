package com.d.a.http;

import com.web.client.BaseHttpClient;
import com.web.client.RequestTask;
import com.web.client.ResponseHandler;
import com.web.client.TaskFactory;

/**
 * Each request gets a fresh HttpRequestTask bound to its client and listener.
 */
public final class RequestTaskFactory
	implements TaskFactory
{

	@Override
	public final RequestTask createTask(BaseHttpClient client, ResponseHandler listener) {
		return new HttpRequestTask(client, listener);
	}

}
