/*
 * Adapts Volley's success and error listeners to a ResponseHandler, passing along the request URL
 * and the time value given at construction.
 */
package com.welvalor.sdk.volley.client;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 应Volley对Request请求返回结果，包含错误回调和成功回调
 *
 */
public class VolleyCallback extends CancelableListener implements Response.ErrorListener,
		Response.Listener<NetworkResponse> {

	private ResponseHandler handler;

	/**
	 * 对应请求时的时间
	 */
	private long requestTimeMs = 0;

	/**
	 * 
	 * @param handler
	 *            相应回调
	 */
	public VolleyCallback(ResponseHandler handler, long requestTimeMs) {
		this.handler = handler;
		this.requestTimeMs = requestTimeMs;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String errorMsg;
		// Example: an error with no message and a 500 response reports "Server Response Error
		// (500)"; without a network response the read throws and the plain text is kept.
		if (error.getMessage() != null) {
			errorMsg = error.getMessage();
		} else {
			errorMsg = "Server Response Error";
			try {
				errorMsg = "Server Response Error (" + error.networkResponse.statusCode + ")";
			} catch (Exception e) {
			}
		}
		handler.onError(errorMsg, getUrl(), requestTimeMs);
	}

	@Override
	public void onResponse(NetworkResponse response) {
		handler.onSuccess(response.data, response.headers, getUrl(), requestTimeMs);
	}
}
