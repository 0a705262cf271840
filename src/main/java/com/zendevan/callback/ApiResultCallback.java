/*
 * Turns a JSON response body of the form {code, msg, data} into a ContactInfo. The data part is
 * parsed by ContactInfo.fromJson, and the top-level code and msg are copied onto the result. Any
 * parse failure is rethrown unchecked to the caller.
 */
package com.zendevan.callback;

import okhttp3.Response;

import com.zendevan.model.ContactInfo;

import org.json.JSONObject;

/**
 * 返回所有接口 code msg 解析回调
 */
public class ApiResultCallback extends ResponseCallback<ContactInfo> {

    public ApiResultCallback() {
    }

    public ApiResultCallback(boolean useMainThread) {
        super(useMainThread);
    }

    @Override
    public ContactInfo parseResponse(Response response) {
        return parseResult(response);
    }

    public ContactInfo parseResult(Response response) {
        try {
            // The body can be read only once, so after this call no other reader can consume it.
            String responseString = response.body().string();
            JSONObject json = new JSONObject(responseString);
            int code = json.optInt("code");
            String msg = json.optString("msg");
            ContactInfo contactInfo = ContactInfo.fromJson(json.optString("data"));

            // When fromJson yields null, an empty ContactInfo is used, so code and msg still reach
            // the caller.
            if (contactInfo == null) {
                contactInfo = new ContactInfo();
            }
            contactInfo.code = code;
            contactInfo.msg = msg;
            return contactInfo;
        } catch (Throwable t) {
            // Checked IOException and JSONException leave without a throws clause, so
            // ResponseDispatcher's catch reports them as failures.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
