/*
 * Operations a login screen exposes: captcha image, account hint, loading state, login results and
 * errors, clearing input, enabling login and dismissing itself, plus every callback inherited from
 * UserInfoListener.
 */
package com.zendevan.login.view;

import android.graphics.Bitmap;

import com.zendevan.userinfo.UserInfoListener;

public interface LoginView extends UserInfoListener {

    void showVerifyImage(Bitmap bitmap);

    /**
     * 根据账户类型显示提示
     */
    void showAccountHint(String accountName, boolean isPwdAccount);

    /**
     * 设置加载
     */
    void setLoading(boolean isLoading);

    void onLoginResult(boolean isSuccess, int result, String msg);

    void showLoading();

    void hideLoading();

    void onRefreshError(int errorCode, String errMsg);

    void showError(int errorCode, String errMsg);

    /**
     * 设置可不可以登录
     */
    void setLoginEnabled(boolean isEnabled);

    void clearInput();

    void onLoginFailed(int errorCode, String tip);

    void dismissView();


}
