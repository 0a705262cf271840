package com.zendevan.callback;

import b.ae;

public class CookieCallback extends ResponseCallback {

  public CookieCallback() {
  }

  public CookieCallback(boolean useMainThread) {
    super(useMainThread);
  }

  @Override public Object parseResponse(ae response) {
    return parseCookie(response);
  }

  /**
   * The result is only what response.b returns for "Set-Cookie"; nothing else is parsed.
   */
  public String parseCookie(ae response) {
    return response.b("Set-Cookie");
  }
}
