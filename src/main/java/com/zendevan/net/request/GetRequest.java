package com.zendevan.net.request;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest {

  public GetRequest(String url, String tag, Map<String, String> params,
      Map<String, String> headers) {
    super(url, tag, params, headers);
  }

  @Override protected Request buildRequest() {
    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("url can not be empty!");
    }
    Request.Builder builder = new Request.Builder();
    applyHeaders(builder, headers);
    builder.url(buildQueryUrl(url, params)).tag(tag);
    return builder.build();
  }

  @Override protected RequestBody createBody() {
    return null;
  }

  /**
   * Appends each param as key=value& in the map's iteration order and drops the trailing '&'.
   * Keys and values are URL-encoded. For example, {a=1, b=x y} gives url?a=1&b=x%20y. With no
   * params the url comes back unchanged.
   */
  private String buildQueryUrl(String url, Map<String, String> params) {
    StringBuilder stringBuilder = new StringBuilder(url);
    stringBuilder.append("?");
    if (params == null || params.isEmpty()) {
      return url;
    } else {
      for (String key : params.keySet()) {
        stringBuilder.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
      }
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
      return stringBuilder.toString();
    }
  }
}
