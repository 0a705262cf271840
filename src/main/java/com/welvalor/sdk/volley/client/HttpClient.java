/*
 * Process-wide singleton that owns one Volley RequestQueue and one ImageLoader, both created from
 * the application context by init. The get, post and request overloads all lead into the
 * ResponseHandler form of request. That method wraps the handler in a VolleyCallback, builds a
 * BodyRequest, merges headers, sets the retry policy, links the callback to the request and queues
 * it. The returned VolleyCallback doubles as the Cancelable handle. init must run before any
 * request, since request throws when the queue is missing.
 */
package com.welvalor.sdk.volley.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welvalor.sdk.app.LruBitmapCache;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import stub.StubRedirect;

/**
 *  Application-level HTTP client built on a shared request queue
 */
public class HttpClient {
	// Compression
	/* HTTP Accept-Encoding Header. */
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	/* The gzip compression scheme marker. */
	public static final String ENCODING_GZIP = "gzip";

	/** Default timeout of http(s) request */
	private static final int DEFAULT_TIMEOUT_MS = 10000;
	/** Default number of retries of for http(s) request */
	private static final int DEFAULT_MAX_RETRIES = 1;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private volatile static HttpClient instance = null;
	private RequestQueue requestQueue = null;

	private ImageLoader imageLoader;

	private HttpClient() {
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Not synchronized itself; initialize only fills fields that are still null, so a repeated
	 * call keeps the existing queue and loader.
	 */
	public static void init(Context context) {
		if (!getInstance().isInitialized()) {
			getInstance().initialize(context);
		}
	}

	public void initialize(Context context) {
		if (requestQueue == null) {
			// The application context is used so the queue does not hold on to whatever Activity
			// context was passed in.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext(), StubRedirect.hurlStack());
		}
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, new LruBitmapCache(
					context.getApplicationContext()));
		}
	}

	public boolean isInitialized() {
		return (requestQueue != null && imageLoader != null);
	}

	public static HttpClient getInstance() {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public Cancelable get(String url, Callback callback, long requestTimeMs) {
		// GET requests made through this overload are cacheable by default, whereas the short post
		// overload passes false.
		return get(url, callback, true, requestTimeMs);
	}

	public Cancelable get(String url, Callback callback, boolean shouldCache, long requestTimeMs) {
		// 0: GET
		return request(Request.Method.GET, url, null, null, callback, shouldCache,
				DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, requestTimeMs);
	}

	public Cancelable post(String url, Object params, Callback callback,
			long requestTimeMs) {
		return post(url, params, callback, false, DEFAULT_TIMEOUT_MS,
				DEFAULT_MAX_RETRIES, requestTimeMs);
	}

	public Cancelable post(String url, Object params, Callback callback,
			boolean shouldCache, int timeOut, int retry, long requestTimeMs) {
		// 1: POST
		return request(Request.Method.POST, url, params, null, callback, shouldCache,
				timeOut, retry, requestTimeMs);
	}

	public Cancelable request(int method, String url, final Object params,
			final Map<String, String> headers, Callback callback,
			boolean shouldCache, int timeOut, int retry, long requestTimeMs) {
		// Callback objects are adapted through WeakResponseHandler, which decodes the body as
		// UTF-8 text.
		return request(method, url, params, headers, new WeakResponseHandler(callback), shouldCache,
				timeOut, retry, requestTimeMs);
	}

	public Cancelable request(int method, String url, final Object params,
			final Map<String, String> headers, ResponseHandler httpHandler,
			boolean shouldCache, int timeOut, int retry, long requestTimeMs) {
		if (httpHandler == null) {
			throw new NullPointerException();
		}
		// One object serves as success listener, error listener and the Cancelable returned to the
		// caller.
		VolleyCallback callback = new VolleyCallback(httpHandler, requestTimeMs);
		Request<NetworkResponse> request = null;
		if (params != null) {
			// Requests other than GET send their params as the body and are never cached, whatever
			// shouldCache says.
			if (Request.Method.GET != method) {
				request = new BodyRequest(method, url, params,
						callback, callback);
				request.setShouldCache(false);
			} else {
				// Only RequestParams become a query string; any other params object is not passed
				// on for GET.
				String newRequestUrl = url;
				if(params instanceof RequestParams) {
					newRequestUrl = appendParams(url, (RequestParams) params);
				}
				request = new BodyRequest(method, newRequestUrl,
						null, callback, callback);
                request.setShouldCache(shouldCache);
			}
		} else {
			request = new BodyRequest(method, url, null, callback, callback);
			request.setShouldCache(shouldCache);
		}

		// Caller headers are copied, so the default below never changes the map that was passed
		// in. The lookup is case sensitive, so a lowercase accept-encoding key would not suppress
		// the gzip default.
		Map<String, String> allHeaders = new HashMap<>();
		if (headers != null && !headers.isEmpty()) {
			allHeaders.putAll(headers);
		}
		if (allHeaders.get(HEADER_ACCEPT_ENCODING) == null) {
			allHeaders.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
		}
		try {
			if(request != null && request.getHeaders() != null)
				request.getHeaders().putAll(allHeaders);
		} catch (AuthFailureError e) {
			ThrowableExtension.printStackTrace(e);
		}

		if (request != null)
			request.setRetryPolicy(new DefaultRetryPolicy(timeOut, retry, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Must come before queueing, because the callback reads the URL from this request when the
		// result arrives.
		callback.setRequest(request);

		if (requestQueue == null) {
			throw new NullPointerException();
		}
		requestQueue.add(request);
		return callback;
	}

	/**
	 * The encoded string already starts with '?', so the url should carry no query of its own.
	 * Names and values are appended URL-encoded.
	 */
	private String appendParams(String requestUrl, RequestParams params) {
		StringBuilder sb = new StringBuilder(requestUrl);
		// Example: "/search" with params {q: "a b"} becomes "/search?q=a+b"; with no string params
		// encodeParams returns null and the url is left as is.
		String getParamsStr = params.encodeParams(true);
		if(!TextUtils.isEmpty(getParamsStr)) {
			sb.append(getParamsStr);
		}
		return sb.toString();
	}

	/**
	 * Text-level callback used by the Callback overloads; onSuccess receives the body already
	 * decoded as UTF-8.
	 */
	public interface Callback {
		public void onSuccess(String response, Map<String, String> header, String url, long requestTimeMs);

		public void onError(String errorMsg, String url, long requestTimeMs);

		public void onCancel();
	}
}
