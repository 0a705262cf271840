package com.zendevan;

import com.zendevan.model.UserInfo;

/**
 * On failure, the shown callers pass null for both userInfo and cookie.
 */
public interface UserInfoCallback {
    void onResult(boolean result, UserInfo userInfo, String cookie);

}
