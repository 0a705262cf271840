package com.dalrevex.callback;

import com.zendevan.model.UserInfo;

public interface LoginCallback {

    void onSuccess();

    void onFailure(String msg, UserInfo userInfo);

    void onCancel();
}
