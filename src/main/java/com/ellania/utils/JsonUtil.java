/*
 * Parses JSON text with fastjson into a typed object, a typed list or a generic JSONObject. Each
 * method returns null for empty text, a null class or input that fails to parse, printing the
 * exception instead of throwing it, so callers must check every result for null.
 */
package com.ellania.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonUtil {
  public static <T> T parseObject(String jsonStr, Class<T> clz) {
    T result = null;
    if (!TextUtils.isEmpty(jsonStr) && (clz != null)) {
      try {
        result = JSON.parseObject(jsonStr, clz);
      } catch (Exception e) {

        ThrowableExtension.printStackTrace(e);
      }
    }
    return result;
  }

  public static <T> List<T> parseList(String jsonStr, Class<T> clz) {
    List<T> result = null;
    if (!TextUtils.isEmpty(jsonStr) && (clz != null)) {
      try {
        // Each element of the array is mapped to an instance of clz.
        result = JSON.parseArray(jsonStr, clz);
      } catch (Exception e) {

        ThrowableExtension.printStackTrace(e);
      }
    }
    return result;
  }

  public static JSONObject parseJsonObject(String jsonStr) {
    JSONObject result = null;
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        result = JSON.parseObject(jsonStr);
      } catch (Exception e) {

        ThrowableExtension.printStackTrace(e);
      }
    }
    return result;
  }
}
