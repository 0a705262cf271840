/*
 * Callbacks through which UserInfoLoader reports parsed user info or a failure code.
 */
package com.zendevan.userinfo;

import com.zendevan.model.UserInfo;

public interface UserInfoListener {
    public void onSuccess(UserInfo response, String cookie);

    public void onFailure(int code, String msg);

    public void onError();
}
