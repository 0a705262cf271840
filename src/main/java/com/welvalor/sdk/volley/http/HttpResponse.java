/*
 * Plain holder for a response status, message, optional body entity and a header map, with named
 * constants for common status codes.
 */
package com.welvalor.sdk.volley.http;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

	/* 1xx Informational. */
	/** 100 Continue */
	public static final int HTTP_CONTINUE = 100;

	/* 2xx Success. */
	/** 200 OK */
	public static final int HTTP_OK = 200;

	/** 204 No Content */
	public static final int HTTP_NO_CONTENT = 204;

	/* 3xx Redirection. */
	/** 301 Permanent redirection. */
	public static final int HTTP_MOVED_PERMANENTLY = 301;

	/** 302 Found, temporary redirection. */
	public static final int HTTP_FOUND = 302;

	/** 304 Not Modified */
	public static final int HTTP_NOT_MODIFIED = 304;

	/* 4xx Client Error. */
	/**
	 * 403, forbid
	 */
	public static final int HTTP_FORBIDDEN = 403;
	/**
	 * 401, not allow cause lack of permission
	 */
	public static final int HTTP_UNAUTHORIZED = 401;

	private int statusCode;

	private String statusMessage;

	private HttpEntity entity;

	/**
	 * Starts empty and is never null; addHeader overwrites an existing value for the same key, and
	 * keys are matched exactly as written.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	public HttpResponse(int statusCode, String statusMessage) {
		setStatusCode(statusCode);
		setStatusMessage(statusMessage);
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void addHeader(String key, String val) {
		headers.put(key, val);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Matches the header name case sensitively and accepts any value containing gzip, such as
	 * "gzip" or "x-gzip"; a missing header gives false.
	 */
	public boolean isGzipEncoded() {
		if(headers != null) {
			String contentEncoding = headers.get("Content-Encoding");
			if(contentEncoding != null && contentEncoding.contains("gzip")) {
				return true;
			}
		}
		return false;
	}
}
