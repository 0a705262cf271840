/*
 * Parses a reply's code, msg and data into a plain model whose data stays raw text for the caller
 * to decode further.
 */
package com.zendevan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回数据解析模型
 */
public class LoginDataModel {

    public int code;

    public String msg;

    public String data;

    public static final JsonSerializable.JsonParser<LoginDataModel> PARSER =
            new JsonSerializable.JsonParser<LoginDataModel>() {

                @Override
                public LoginDataModel parse(JSONObject jsonObject) {
                    return parseObject(jsonObject);
                }

                @Override
                public ArrayList<LoginDataModel> parseList(JSONArray array) {
                    // parseList returns null for any array, so only single objects are supported.
                    return null;
                }

                public LoginDataModel parseObject(JSONObject jsonObject) {
                    LoginDataModel model = new LoginDataModel();

                    // Unlike ApiResponse, nothing is parsed out of data, so this parser declares
                    // no JSONException; absent keys give code 0 and empty strings.
                    model.code = jsonObject.optInt("code");
                    model.msg = jsonObject.optString("msg");
                    model.data = jsonObject.optString("data");

                    return model;
                }
            };

    @Override
    public String toString() {
        return "LoginDataModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
