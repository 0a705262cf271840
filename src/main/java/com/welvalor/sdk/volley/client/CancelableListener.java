/*
 * Holds the Volley request a listener belongs to so that cancel can be forwarded to it; cancel
 * does nothing until setRequest is called.
 */
package com.welvalor.sdk.volley.client;

import com.android.volley.Request;

/**
 * Add cancelable function for listener
 */
public class CancelableListener implements Cancelable {
	protected Request<?> request;

	public void setRequest(Request<?> request) {
		this.request = request;
	}

	@Override
    public void cancel() {
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * Needs setRequest first; with no request this throws NullPointerException.
	 */
	protected String getUrl() {
		return request.getUrl();
	}
}
