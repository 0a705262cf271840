/*
 * Reads a JSON reply to a post or picture upload into a success flag, a message and a raw data
 * value. parse is the only place these fields are filled.
 */
package com.welvalor.sdk.model;

import org.json.JSONObject;

/**
 * The answer to a post or a picture upload: {"code":0,"message":"...","data":the stored id}.
 */
public class UploadResult {

    private boolean success;
    private String message;
    private Object data;

    /** Null when the response is not such an answer. */
    public static UploadResult parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            UploadResult result = new UploadResult();
            result.success = json.optInt("code", -1) == 0;
            result.message = json.optString("message", null);
            // opt keeps data in whatever JSON type arrived, for example a number or a string id,
            // so callers have to check its type. It is null when the key is absent.
            result.data = json.opt("data");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
