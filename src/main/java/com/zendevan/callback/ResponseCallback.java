/*
 * Base class for response handlers. A subclass must implement parseResponse to turn a Response
 * into T. Every other hook is an empty default that subclasses may override.
 */
package com.zendevan.callback;

import okhttp3.Request;
import okhttp3.Response;

public abstract class ResponseCallback<T> {

  /**
   * Shared no-op instance. Its parseResponse returns null and its success and error hooks ignore
   * their input.
   */
  public static final ResponseCallback EMPTY_CALLBACK = new ResponseCallback(true) {

    @Override public void onSuccess(Object response) {

    }

    @Override public void onError(Exception e) {

    }

    @Override public Object parseResponse(Response response) {
      return null;
    }
  };
  /**
   * Defaults to true. Only the boolean constructors change it.
   */
  public boolean useMainThread = true;

  public ResponseCallback() {
  }

  public ResponseCallback(boolean useMainThread) {
    this.useMainThread = useMainThread;
  }

  public abstract T parseResponse(Response response);

  public void onStart() {
  }

  public void onFailure(T data) {
  }

  public void onProgress(float progress) {
  }

  public void onRequest(Request request) {
  }

  public void onError(Exception e) {
  }

  public void onSuccess(T response) {
  }

  public void onFinish() {
  }
}
