package com.zendevan.net.request;

import android.text.TextUtils;

import b.ac;
import b.ad;
import b.s;
import b.x;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class PostRequest extends BaseRequest {

  private final x textMediaType = x.a("text/plain;charset=utf-8");
  private final x binaryMediaType = x.a("application/octet-stream;charset=utf-8");
  private x mediaType;
  private int bodyType = TYPE_PARAMS;
  private byte[] bytes;
  private File file;
  private String content;

  private static final int TYPE_PARAMS = 1;
  private static final int TYPE_STRING = 2;
  private static final int TYPE_BYTES = 3;
  private static final int TYPE_FILE = 4;

  public PostRequest(String url, String tag, Map<String, String> params,
      Map<String, String> headers, x mediaType,
      String content, byte[] bytes, File file) {
    super(url, tag, params, headers);
    this.mediaType = mediaType;
    this.content = content;
    this.bytes = bytes;
    this.file = file;
  }

  @Override protected ac buildRequest() {
    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("url can not be empty!");
    }
    ac.a_2 builder = new ac.a_2();
    applyHeaders(builder, headers);
    // body must already exist here; prepare builds it first.
    builder.a(url).a((Object) tag).a(body);
    return builder.d();
  }

  @Override protected ad createBody() {
    determineBodyType();
    ad body = null;
    // String, bytes and file bodies fall back to text/plain or octet-stream when no mediaType was
    // given.
    switch (bodyType) {
      case TYPE_PARAMS:
        s.a_2 paramsBuilder = new s.a_2();
        applyFormParams(paramsBuilder, params);
        body = paramsBuilder.a();
        break;
      case TYPE_STRING:
        body = ad.a(mediaType != null ? mediaType : textMediaType, content);
        break;
      case TYPE_BYTES:
        body = ad.a(mediaType != null ? mediaType : binaryMediaType, bytes);
        break;
      case TYPE_FILE:
        body = ad.a(mediaType != null ? mediaType : binaryMediaType, file);
        break;
    }
    return body;
  }

  /**
   * Entries with a null key or value are left out of the form.
   */
  private void applyFormParams(s.a_2 builder, Map<String, String> formParams) {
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
        builder.a(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Later checks win: file beats bytes, bytes beats content, and content beats params. With none
   * set, bodyType keeps its previous value, initially TYPE_PARAMS.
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
