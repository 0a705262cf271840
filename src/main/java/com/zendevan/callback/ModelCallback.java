package com.zendevan.callback;

import android.text.TextUtils;

import okhttp3.Response;

import com.zendevan.model.LoginDataModel;

import org.json.JSONObject;

public class ModelCallback extends ResponseCallback<LoginDataModel> {

    @Override
    public LoginDataModel parseResponse(Response response) {
        return parseModel(response);
    }

    /**
     * Returns null, not an empty model, when response or response.body() is null or the text is
     * empty. Malformed JSON and other failures are rethrown for the dispatcher to report.
     */
    public LoginDataModel parseModel(Response response) {
        try {
            LoginDataModel model = null;
            if (response != null && response.body() != null) {
                String responseString = response.body().string();
                if (!TextUtils.isEmpty(responseString)) {
                    JSONObject json = new JSONObject(responseString);
                    model = LoginDataModel.PARSER.parse(json);
                }
            }
            return model;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
