/*
 * Adapts OkHttp's Callback to a ResponseCallback. Transport errors and HTTP 4xx or 5xx statuses
 * become failures carrying the error body text. Other responses are parsed by the callback and
 * passed to CertificateManager: as an error response when an ApiResponse carries a code other than
 * 200, and otherwise as a success.
 */
package com.zendevan.callback;

import okhttp3.Response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zendevan.model.ApiResponse;
import com.zendevan.config.net.CertificateManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public class ResponseDispatcher implements Callback {

    public ResponseCallback callback;

    private ResponseDispatcher() {
    }

    public ResponseDispatcher(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        CertificateManager.getInstance().sendFailure(e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The range is inclusive, so 400 and 599 fail, while 399 or 600 go on to parsing.
        if (response.code() >= 400 && response.code() <= 599) {
            try {
                String error = response.body().string();
                CertificateManager.getInstance().sendFailure(new RuntimeException(error), callback);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                CertificateManager.getInstance().sendFailure(e, callback);
            }
        } else {
            try {
                Object responseObject = callback.parseResponse(response);
                // Only ApiResponse results are checked for a code. For example, body code 401 goes
                // to sendErrorResponse even under HTTP 200. Any other type, including null, counts
                // as success.
                if (responseObject instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) responseObject;
                    if (apiResponse.code == 200) {
                        CertificateManager.getInstance().sendSuccess(responseObject, callback);
                    } else {
                        CertificateManager.getInstance().sendErrorResponse(apiResponse, callback);
                    }
                } else {
                    CertificateManager.getInstance().sendSuccess(responseObject, callback);
                }
            } catch (Exception e) {
                // parse errors, including rethrown IO and JSON errors, are reported as failures
                CertificateManager.getInstance().sendFailure(e, callback);
            }
        }
    }
}
