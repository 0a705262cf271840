/*
 * Callback for a login's outcome: failure, success with its cookie and user, or cancellation.
 */
package com.dalrevex.callback;

import com.zendevan.model.UserInfo;

public interface LoginCallback {

    void onFailure();

    void onSuccess(String cookie, UserInfo userInfo);

    void onCancel();
}
