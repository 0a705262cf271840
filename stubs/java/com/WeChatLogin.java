package com;

import android.content.Context;

import com.zendevan.model.UserInfo;

/**
 * Stand-in for the WeChat sign-in service (not rebuilt here): login() answers "not signed in".
 */
public class WeChatLogin {

    private static WeChatLogin instance;
    private WeChatLoginListener listener;

    public static synchronized WeChatLogin getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    public void setLoginListener(WeChatLoginListener listener) {
        this.listener = listener;
    }

    public void login() {
        if (listener != null) {
            listener.onResult(false, null, null);
        }
    }

    public interface WeChatLoginListener {
        void onResult(boolean success, UserInfo userInfo, String token);
    }
}
