/*
 * Declares JSON conversion: toJson for writing an object, and JsonParser for reading one object or
 * a list, as ApiResponse and LoginDataModel do through PARSER.
 */
package com.zendevan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信数据基类：支持Json转换
 */

public interface JsonSerializable {

    JSONObject toJson();

    interface JsonParser<T> {

        T parse(JSONObject jsonObject) throws JSONException;

        ArrayList<T> parseList(JSONArray jsonArray) throws JSONException;

    }

}
