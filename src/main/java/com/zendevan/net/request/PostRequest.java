/*
 * Builds a POST whose body comes from params, string content, bytes or a file, and a file can be
 * wrapped as multipart form data. buildRequest attaches the body that prepare created just before
 * it. When no media type is given, text/plain is used for content and octet-stream for bytes and
 * files.
 */
package com.zendevan.net.request;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class PostRequest extends BaseRequest {

  private final MediaType textMediaType = MediaType.parse("text/plain;charset=utf-8");
  private final MediaType binaryMediaType = MediaType.parse("application/octet-stream;charset=utf-8");
  private MediaType mediaType;
  /**
   * Starts as form params and is reassigned by determineBodyType on each createBody.
   */
  private int bodyType = TYPE_PARAMS;
  private byte[] bytes;
  private File file;
  private String content;

  private static final int TYPE_PARAMS = 1;
  private static final int TYPE_STRING = 2;
  private static final int TYPE_BYTES = 3;
  private static final int TYPE_FILE = 4;

  public PostRequest(String url, String tag, Map<String, String> params,
      Map<String, String> headers, MediaType mediaType,
      String content, byte[] bytes, File file) {
    super(url, tag, params, headers);
    this.mediaType = mediaType;
    this.content = content;
    this.bytes = bytes;
    this.file = file;
  }

  @Override protected Request buildRequest() {
    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("url can not be empty!");
    }
    Request.Builder builder = new Request.Builder();
    applyHeaders(builder, headers);
    // post(body) uses the body set by createBody, which prepare always runs first.
    builder.url(url).tag(tag).post(body);
    return builder.build();
  }

  @Override protected RequestBody createBody() {
    determineBodyType();
    RequestBody body = null;
    switch (bodyType) {
      // Null or empty params still produce an empty form body.
      case TYPE_PARAMS:
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        applyFormParams(paramsBuilder, params);
        body = paramsBuilder.build();
        break;
      case TYPE_STRING:
        body = RequestBody.create(mediaType != null ? mediaType : textMediaType, content);
        break;
      case TYPE_BYTES:
        body = RequestBody.create(mediaType != null ? mediaType : binaryMediaType, bytes);
        break;
      case TYPE_FILE:
        body = RequestBody.create(mediaType != null ? mediaType : binaryMediaType, file);
        // A multipart Content-Type header (uploadAvatar) sends the file as the form part "file".
        String type = headers == null ? null : headers.get("Content-Type");
        // The check uses startsWith, so a value such as multipart/form-data; boundary=x also
        // matches. The file then goes out as the form part named file.
        if (type != null && type.startsWith("multipart/")) {
          body = new MultipartBody.Builder().setType(MultipartBody.FORM)
              .addFormDataPart("file", file.getName(), body).build();
        }
        break;
    }
    return body;
  }

  /**
   * Entries with a null key or value are dropped. Order follows the map's iteration, such as the
   * sorted order produced by setSignedParams.
   */
  private void applyFormParams(FormBody.Builder builder, Map<String, String> formParams) {
    if (builder == null) {
      throw new IllegalArgumentException("builder can not be null .");
    }
    if (formParams == null || formParams.isEmpty()) {
      return;
    }

    Iterator<Map.Entry<String, String>> iterator = formParams.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      if (entry.getKey() != null && entry.getValue() != null) {
        builder.add(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Each later check overrides the earlier ones, so priority runs file, bytes, content, params.
   * For example, params plus content gives TYPE_STRING. With nothing set, bodyType keeps its
   * previous value, which is TYPE_PARAMS at first.
   */
  protected void determineBodyType() {
    int count = 0;
    if (params != null && !params.isEmpty()) {
      bodyType = TYPE_PARAMS;
      count++;
    }
    if (!TextUtils.isEmpty(content)) {
      bodyType = TYPE_STRING;
      count++;
    }
    if (bytes != null) {
      bodyType = TYPE_BYTES;
      count++;
    }
    if (file != null) {
      bodyType = TYPE_FILE;
      count++;
    }

  }
}
