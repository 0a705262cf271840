package com.zendevan.callback;

import okhttp3.Response;

import com.zendevan.model.ApiResponse;

import org.json.JSONObject;

public class SessionCallback extends ResponseCallback<ApiResponse> {

  public SessionCallback() {
  }

  public SessionCallback(boolean useMainThread) {
    super(useMainThread);
  }

  @Override public ApiResponse parseResponse(Response response) {
    return parseSession(response);
  }

  /**
   * Combines the parsed body with the "Set-Cookie" value (setCookie; cookie is the login cookie
   * from data). It is set after the null check, so an empty ApiResponse still carries it. Failures are rethrown unchanged.
   */
  public ApiResponse parseSession(Response response) {
    try {
      String cookie = response.header("Set-Cookie");
      String responseString = response.body().string();
      JSONObject json = new JSONObject(responseString);
      ApiResponse apiResponse = ApiResponse.PARSER.parse(json);
      if (apiResponse == null) {
        apiResponse = new ApiResponse();
      }
      apiResponse.setCookie = cookie;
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
