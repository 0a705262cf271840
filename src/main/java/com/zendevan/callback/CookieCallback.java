package com.zendevan.callback;

import okhttp3.Response;

public class CookieCallback extends ResponseCallback<String> {

  public CookieCallback() {
  }

  public CookieCallback(boolean useMainThread) {
    super(useMainThread);
  }

  @Override public String parseResponse(Response response) {
    return parseCookie(response);
  }

  /**
   * The result is only what response.header returns for "Set-Cookie"; nothing else is parsed.
   */
  public String parseCookie(Response response) {
    return response.header("Set-Cookie");
  }
}
