/*
 * Ties the loading dialog to a login request's lifecycle. It shows the dialog when the request is
 * sent and dismisses it in onStart, onFailure, onError and onFinish, and in onSuccess only when
 * not silent. On error it also shows a short toast chosen by the exception type.
 */
package com.zendevan;

import android.app.Activity;

import okhttp3.Request;

import com.zendevan.callback.SessionCallback;
import com.zendevan.model.ApiResponse;
import com.zendevan.util.ToastUtils;

import java.io.IOException;

/**
 * 登录请求 Session 回调
 */
public class LoginRequestCallback extends SessionCallback {

    private Activity activity;
    private String loadingText;
    private boolean silent = false;

    public LoginRequestCallback(Activity activity, String loadingText) {
        this.activity = activity;
        this.loadingText = loadingText;
    }

    public LoginRequestCallback(Activity activity, String loadingText, boolean silent) {
        this.activity = activity;
        this.loadingText = loadingText;
        this.silent = silent;
    }

    @Override
    public void onRequest(Request request) {
        super.onRequest(request);
        // The dialog is shown even when silent is true; silent only affects the dismiss in
        // onSuccess.
        UiHelper.showLoading(activity, loadingText);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        super.onSuccess(response);
        if (!silent) UiHelper.dismissLoading();
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // An IOException gets the network message; any other exception gets the general request
        // message.
        if (e instanceof IOException) {
            ToastUtils.showShort(activity.getResources().getText(R.string.network_exception).toString());
        } else {
            ToastUtils.showShort(activity.getResources().getText(R.string.request_exception).toString());
        }
        UiHelper.dismissLoading();
    }

    @Override
    public void onFailure(ApiResponse response) {
        super.onFailure(response);
        UiHelper.dismissLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        UiHelper.dismissLoading();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        UiHelper.dismissLoading();
        // onError reads activity, so it has to run before this line clears the reference.
        activity = null;
    }
}
