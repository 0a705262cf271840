/*
 * Parses a JSON body of the form {code, msg, data} into a UserInfo. data is handed to
 * UserInfo.fromJson, and the top-level code and msg are then copied onto the result.
 */
package com.zendevan.callback;

import okhttp3.Response;

import com.zendevan.model.UserInfo;

import org.json.JSONObject;

public class StatusCallback extends ResponseCallback<UserInfo> {

  public StatusCallback() {
  }

  public StatusCallback(boolean useMainThread) {
    super(useMainThread);
  }

  @Override public UserInfo parseResponse(Response response) {
    return parseStatus(response);
  }

  public UserInfo parseStatus(Response response) {
    try {
      String responseString = response.body().string();
      JSONObject json = new JSONObject(responseString);
      int code = json.optInt("code");
      String msg = json.optString("msg");
      // If fromJson yields null, a new empty UserInfo takes its place below, so code and msg are
      // always set on the returned object.
      UserInfo userInfo = UserInfo.fromJson(json.optString("data"));
      if (userInfo == null) {
        userInfo = new UserInfo();
      }
      userInfo.code = code;
      userInfo.msg = msg;
      return userInfo;
    } catch (Throwable t) {
      // JSON and IO exceptions propagate unchanged and undeclared, so the dispatcher reports them
      // through sendFailure.
      throw sneakyThrow(t);
    }
  }

  // Rethrows checked exceptions unchanged without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
