/*
 * Builds a Volley request whose body comes from the params object: a String is sent as UTF-8
 * bytes, a Map goes through Volley's own form encoding via getParams, and RequestParams is turned
 * into an HttpEntity once, in the constructor, and written out in getBody. The successful
 * NetworkResponse is passed to the listener unchanged. The header map stays mutable so HttpClient
 * can fill it after construction.
 */
package com.welvalor.sdk.volley.client;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welvalor.sdk.volley.http.HttpEntity;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request whose body is built from a String, a Map or RequestParams; delivers the raw NetworkResponse.
 */
class BodyRequest extends Request<NetworkResponse> {

	// 应用自有请求参数
	private Object body = null;

	/**
	 * Set only when params is RequestParams; when present it takes priority over a Map body and
	 * supplies the content type.
	 */
	private HttpEntity entity = null;

	private final Response.Listener<NetworkResponse> listener;

	/** Volley's default header map is immutable; HttpClient adds its headers to this one. */
	private final Map<String, String> headers = new HashMap<>();

	public BodyRequest(int method, String url, Object params, Response.Listener<NetworkResponse> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.body = params;
		this.listener = listener;
		if (body != null && body instanceof RequestParams) {
			entity = ((RequestParams) body).toEntity();
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the live map, so entries the caller puts into it before the request is queued
		// are the ones sent.
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = null;
		// Body和Params只取其中一个
		if (entity == null) {
			if (body != null && body instanceof Map)
				params = (Map<String, String>) body;
		}
		return params;
	}

	@Override
	public String getBodyContentType() {
		// A null entity keeps Volley's default form content type, which also applies to String
		// bodies.
		return (entity != null) ? entity.getContentEncoding()
				: super.getBodyContentType();
	}

	/**
	 * 根据Object 类型不同，来进行byte转换
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = null;
		if (this.body != null && (this.body instanceof String)) {
			String string = (String) this.body;
			// An empty String yields no body at all rather than zero bytes.
			if (string.length() == 0) {
				return null;
			}
			try {
				return string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		if (entity != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// writeTo reads the entity's stream to its end and closes it, so the content is
				// consumed by the first call.
				entity.writeTo(os);
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
				return null;
			}
			body = os.toByteArray();
		} else {
			// Without an entity, Volley form-encodes whatever getParams returns; a null map gives
			// no body.
			body = super.getBody();
		}
		return body;
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// The raw response is delivered as is; the cache entry parsed from its headers is used
		// only if the request allows caching.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		listener.onResponse(response);
	}
}
