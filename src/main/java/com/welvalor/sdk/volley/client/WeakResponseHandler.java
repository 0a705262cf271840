/*
 * Adapts byte-level ResponseHandler calls to an HttpClient.Callback, decoding bodies as UTF-8
 * text. When the callback is an Activity, it is held only through a WeakReference, so a pending
 * request does not keep that Activity reachable. Once the Activity is collected, results for it
 * are dropped.
 */
package com.welvalor.sdk.volley.client;

import android.app.Activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welvalor.sdk.volley.client.HttpClient.Callback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 响应处理类
 *
 */
public class WeakResponseHandler implements ResponseHandler {

	private final static String ENCODING = "UTF-8";

	private HttpClient.Callback callback;
	private WeakReference<HttpClient.Callback> callbackRef;

	/**
	 * callback为Activity时使用弱引用存储
	 * 
	 * @param callback
	 *            结果回调
	 */
	public WeakResponseHandler(Callback callback) {
		// Exactly one of the two fields is set, so the fallback branches below only fire for
		// non-Activity callbacks.
		if (callback instanceof Activity) {
			callbackRef = new WeakReference<HttpClient.Callback>(callback);
		} else {
			this.callback = callback;
		}
	}

	@Override
	public void onCancel() {
		if (callbackRef != null) {
			Callback callback = callbackRef.get();
			if (callback != null) {
				callback.onCancel();
				return;
			}
		}
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onSuccess(byte[] data, Map<String, String> header, String url, long requestTimeMs) {
		String result = null;
		try {
			// Decoding happens before the callback check, so it runs even when the result is then
			// discarded.
			result = new String(data, ENCODING);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
		if (callbackRef != null) {
			Callback callback = callbackRef.get();
			if (callback != null) {
				callback.onSuccess(result, header, url, requestTimeMs);
				return;
			}
		}
		if (callback != null) {
			callback.onSuccess(result, header, url, requestTimeMs);
		}
	}

	@Override
	public void onError(String messsage, String url, long requestTimeMs) {
		if (callbackRef != null) {
			Callback callback = callbackRef.get();
			if (callback != null) {
				callback.onError(messsage, url, requestTimeMs);
				return;
			}
		}
		if (callback != null) {
			callback.onError(messsage, url, requestTimeMs);
		}
	}
}
