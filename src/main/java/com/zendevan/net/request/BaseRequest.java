/*
 * Builds and sends OkHttp requests. RequestBuilder gathers url, tag, params, headers and body
 * inputs, then creates a GET, POST or image request. Each subclass supplies createBody and
 * buildRequest. enqueue runs prepare and hands the finished request plus callback to
 * CertificateManager.execute. The OkHttp client and the manager both come from the
 * CertificateManager singleton when the request is constructed.
 */
package com.zendevan.net.request;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.zendevan.config.LoginConfig;
import com.zendevan.config.net.CertificateManager;
import com.zendevan.callback.ResponseCallback;
import com.zendevan.util.CryptoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest {

  /**
   * request and body stay null until prepare runs.
   */
  protected Request request;
  protected RequestBody body;
  protected OkHttpClient okHttpClient;
  protected CertificateManager manager;
  protected Map<String, String> headers;
  protected Map<String, String> params;
  protected String url;
  protected String tag;
  /**
   * UCKey names the client id appended to the signing string, and sign is the param key that holds
   * the signature.
   */
  static final String UC_KEY_NAME = "UCKey";
  static final String SIGN_PARAM_NAME = "sign";

  public BaseRequest(String url, String tag, Map<String, String> params,
     Map<String, String> headers) {
    manager = CertificateManager.getInstance();
    okHttpClient = manager.getOkHttpClient();
    this.url = url;
    this.tag = tag;
    this.params = params;
    this.headers = headers;
  }

  protected abstract Request buildRequest();

  protected abstract RequestBody createBody();

  /**
   * Keys that are empty or have null values are skipped. A null or empty map leaves the builder's
   * headers untouched. Otherwise they are replaced by exactly the built set.
   */
  protected void applyHeaders(Request.Builder builder, Map<String, String> headers) {
    if (builder == null) {
      throw new IllegalArgumentException("builder can not be empty!");
    }
    Headers.Builder headersBuilder = new Headers.Builder();
    if (headers != null && !headers.isEmpty()) {
      for (String key : headers.keySet()) {
        if (!TextUtils.isEmpty(key) && headers.get(key) != null) {
          headersBuilder.add(key, headers.get(key));
        }
      }
      builder.headers(headersBuilder.build());
    }
  }

  /**
   * body is created first because PostRequest.buildRequest reads it.
   */
  protected void prepare() {
    body = createBody();
    request = buildRequest();
  }

  /**
   * Each call rebuilds body and request from the current fields, so a header added with addHeader
   * applies on the next enqueue.
   */
  public void enqueue(ResponseCallback callback) {
    prepare();
    manager.execute(request, callback);
  }

  public BaseRequest enqueueFluent(ResponseCallback callback) {
    enqueue(callback);
    return this;
  }

  /**
   * Cancels by the given tag, not by this request's tag. A null or empty tag does nothing.
   */
  public void cancel(String requestTag) {
    if (!TextUtils.isEmpty(requestTag)) {
      manager.cancelTag(requestTag);
    }
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * A null or empty map is replaced by an IdentityHashMap. That map compares keys by reference, so
   * the same name passed as two distinct String objects is kept twice.
   */
  public void addHeader(String key, String value) {
    if (headers != null && headers.size() > 0) {
      headers.put(key, value);
    } else {
      headers = new IdentityHashMap<>();
      headers.put(key, value);
    }
  }

  public void addHeaders(Map<String, String> map) {
    if (map != null && map.size() > 0) {
      if (headers != null && headers.size() > 0) {
        headers.putAll(map);
      } else {
        headers = new IdentityHashMap<>();
        headers.putAll(map);
      }
    }
  }

  /**
   * Collects the settings for one request. Each setter returns this for chaining.
   */
  public static class RequestBuilder {
    private Map<String, String> headers;
    private String url;
    private Pair<String, File>[] files;
    private String tag;
    private String group;
    private String content;
    private MediaType mediaType;
    private File file;
    private byte[] bytes;
    private Map<String, String> params;
    private ImageView imageView;
    private int errorResId = -1;
    private String cacheKey;

    /**
     * Every request starts with a form Content-Type header. Because keys are compared by
     * reference, adding another Content-Type may keep both entries.
     */
    public RequestBuilder() {
      params = new HashMap<>();
      headers = new IdentityHashMap<>();
      headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

    public RequestBuilder setMediaType(MediaType mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public RequestBuilder setGroup(String group) {
      this.group = group;
      return this;
    }

    public RequestBuilder setContent(String content) {
      this.content = content;
      return this;
    }

    public RequestBuilder setUrl(String url) {
      this.url = url;
      return this;
    }

    public RequestBuilder setCacheKey(String cacheKey) {
      this.cacheKey = cacheKey;
      return this;
    }

    public RequestBuilder setFile(File file) {
      this.file = file;
      return this;
    }


    public RequestBuilder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public RequestBuilder setErrorResId(int errorResId) {
      this.errorResId = errorResId;
      return this;
    }

    public RequestBuilder addParam(String key, String value) {
      if (params == null) {
        params = new IdentityHashMap<>();
      }
      params.put(key, value);
      return this;
    }

    public RequestBuilder addHeader(String key, String value) {
      headers.put(key, value);
      return this;
    }

    public RequestBuilder setImageView(ImageView imageView) {
      this.imageView = imageView;
      return this;
    }

    public RequestBuilder addHeaders(Map<String, String> headers) {
      if (headers != null && headers.size() > 0) {
        this.headers.putAll(headers);
      }
      return this;
    }

    /**
     * Writes sdk_version and, if missing, mid from LoginConfig.projectId into the caller's own
     * map, which then becomes params. A null or empty map leaves the earlier params in place.
     */
    public RequestBuilder setParams(Map<String, String> params) {
      if (params != null && params.size() > 0) {
        params.put("sdk_version", "and_1.9.5");
        if (!params.containsKey("mid")) {
          params.put("mid", LoginConfig.projectId);
        }

        params.putAll(params);

        this.params = params;
      }
      return this;
    }

    public RequestBuilder setFiles(Pair<String, File>... files) {
      this.files = files;
      return this;
    }

    /**
     * 设置参数签名
     */
    public RequestBuilder setSignedParams(Map<String, String> params) {
      // Null or empty input leaves params unchanged.
      if (params != null && params.size() > 0) {
        this.params.clear();
        // Keys are sorted in natural String order, so the signing string does not depend on map
        // order. For example, {b=2, a=1} signs a=1&b=2&UCKey=<clientId>. A null value is appended
        // as the text null.
        ArrayList<String> signParams = new ArrayList<>(params.keySet());
        // sort params key
        Collections.sort(signParams);

        Map<String, String> signedParams = new LinkedHashMap<>();
        // 参数按照 param1=value&param2=value 顺序派发
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : signParams) {
          String value = params.get(key);
          signedParams.put(key, value);
          stringBuilder.append(key).append("=").append(value).append("&");
        }

        // The client id goes into the signed string only. The resulting map holds the sorted
        // params plus sign.
        stringBuilder.append(UC_KEY_NAME)
           .append("=")
           .append(LoginConfig.clientId);
        // 调用算法签名
        String signValue = CryptoUtils.sign(stringBuilder.toString());
        // 添加 sign 到参数列表中
        signedParams.put(SIGN_PARAM_NAME, signValue);

        // The LinkedHashMap keeps the sorted keys followed by sign, and GET query strings and POST
        // forms are written in that order.
        this.params = signedParams;
      }
      return this;
    }

    /**
     * GET uses only url, tag, params and headers. File, bytes and content apply only to buildPost,
     * and imageView and errorResId only to buildImage.
     */
    public BaseRequest build() {
      return new GetRequest(url, tag, params, headers);
    }

    /**
     * content is passed in as PostRequest's string content.
     */
    public BaseRequest buildPost() {
      return new PostRequest(url, tag, params, headers, mediaType, content, bytes, file);
    }

    /**
     * An ImageRequest is a GET that also decodes the body into imageView, falling back to
     * errorResId on transport failure.
     */
    public BaseRequest buildImage() {
      return new ImageRequest(url, tag, params, headers, imageView, errorResId);
    }
  }
}
