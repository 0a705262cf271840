package com.zendevan.callback;

import b.ae;

import com.zendevan.model.ApiResponse;

import org.json.JSONObject;

public class SessionCallback extends ResponseCallback {

  public SessionCallback() {
  }

  public SessionCallback(boolean useMainThread) {
    super(useMainThread);
  }

  @Override public Object parseResponse(ae response) {
    return parseSession(response);
  }

  /**
   * Combines the parsed body with the "Set-Cookie" value. The cookie is set after the null check,
   * so an empty ApiResponse still carries it. Failures are rethrown unchanged.
   */
  public ApiResponse parseSession(ae response) {
    try {
      String cookie = response.b("Set-Cookie");
      String responseString = response.h().g();
      JSONObject json = new JSONObject(responseString);
      ApiResponse apiResponse = ApiResponse.PARSER.parse(json);
      if (apiResponse == null) {
        apiResponse = new ApiResponse();
      }
      apiResponse.cookie = cookie;
      return apiResponse;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows checked exceptions unchanged without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
