package com.zendevan.callback;

import b.ae;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zendevan.model.ApiResponse;
import com.zendevan.core.net.CertificateManager;

import java.io.IOException;

public class ResponseDispatcher implements b.f {

    public ResponseCallback callback;

    private ResponseDispatcher() {
    }

    public ResponseDispatcher(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(b.e call, IOException e) {
        CertificateManager.getInstance().sendFailure(e, callback);
    }

    @Override
    public void a(b.e call, ae response) {
        // Status codes 400 to 599 are reported as failures with the body text as message, and
        // parseResponse is never called for them.
        if (response.c() >= 400 && response.c() <= 599) {
            try {
                String error = response.h().g();
                CertificateManager.getInstance().sendFailure(new RuntimeException(error), callback);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                Object responseObject = callback.parseResponse(response);
                // Only ApiResponse results are checked for code 200. Any other type, including
                // null, counts as success.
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
