/*
 * Byte-level result contract that VolleyCallback calls with the raw body, headers, URL and the
 * caller's request time.
 */
package com.welvalor.sdk.volley.client;

import java.util.Map;

public interface ResponseHandler {

	public void onSuccess(byte[] data, Map<String, String> header, String url, long requestTimeMs);

	public void onError(String messsage, String url, long requestTimeMs);

	public void onCancel();
}
