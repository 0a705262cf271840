/*
 * Models a user-center JSON reply and parses it through PARSER, which also pulls a cookie and user
 * info out of the nested data object.
 */
package com.zendevan.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public int code;
    public String msg;
    public String data;

    public String cookie;
    /**
     * PARSER never fills setCookie; it stays null unless a caller assigns it.
     */
    public String setCookie;
    public String userInfo;

    public static final JsonSerializable.JsonParser<ApiResponse> PARSER =
            new JsonSerializable.JsonParser<ApiResponse>() {

                @Override
                public ApiResponse parse(JSONObject jsonObject) throws JSONException {
                    return parseObject(jsonObject);
                }

                @Override
                public ArrayList<ApiResponse> parseList(JSONArray array) {
                    // Lists are not supported: parseList returns null for any array.
                    return null;
                }

                public ApiResponse parseObject(JSONObject jsonObject) throws JSONException {
                    ApiResponse response = new ApiResponse();

                    // optInt and optString give 0 and an empty string for absent keys, so a bare
                    // {} parses to code 0 with empty msg and data.
                    response.code = jsonObject.optInt("code");
                    response.msg = jsonObject.optString("msg");
                    response.data = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(response.data)) {
                        // A non-empty data that is not a JSON object makes this constructor throw
                        // JSONException, which ends parse and propagates to the caller.
                        JSONObject dataObj = new JSONObject(response.data);
                        response.cookie = dataObj.optString("I");
                        // cookie 以 "I=值" 的形式保存
                        if (!TextUtils.isEmpty(response.cookie)) {
                            response.cookie = "I=" + response.cookie;
                        }

                        response.userInfo = dataObj.optString("userInfo");
                    }

                    return response;
                }
            };

    @Override
    public String toString() {
        return "Response2345{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                ", cookie='" + cookie + '\'' +
                ", Set_Cookie='" + setCookie + '\'' +
                ", userInfo='" + userInfo + '\'' +
                '}';
    }
}
