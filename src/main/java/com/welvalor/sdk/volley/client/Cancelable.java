/*
 * Single-method contract returned by HttpClient so a caller can cancel a request it started.
 */
package com.welvalor.sdk.volley.client;

/**
 * 可拥有取消功能的Listener
 *
 */
public interface Cancelable {

	public void cancel();
}
