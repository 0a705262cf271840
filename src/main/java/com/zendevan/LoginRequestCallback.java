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
    private String url;
    private boolean silent = false;

    /**
     * activity is used to look up toast texts in onError. It is cleared in onFinish.
     */
    public LoginRequestCallback(Activity activity, String call) {
        this.activity = activity;
        this.url = call;
    }

    /**
     * When silent is true, onSuccess leaves the loading dialog open. The start, error, failure and
     * finish paths still dismiss it.
     */
    public LoginRequestCallback(Activity activity, String call, boolean silent) {
        this.activity = activity;
        this.url = call;
        this.silent = silent;
    }

    @Override
    public void onRequest(Request request) {
        super.onRequest(request);
        UiHelper.openUrl(activity, url);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        super.onSuccess(response);
        if (!silent) UiHelper.syncLoginState();
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // IOException shows the network message. Every other exception shows the generic request
        // message.
        if (e instanceof IOException) {
            ToastUtils.showShort(activity.getResources().getText(R.string.network_exception).toString());
        } else {
            ToastUtils.showShort(activity.getResources().getText(R.string.request_exception).toString());
        }
        UiHelper.syncLoginState();
    }

    @Override
    public void onCache(ApiResponse response) {
        super.onCache(response);
        UiHelper.syncLoginState();
    }

    @Override
    public void onStart() {
        super.onStart();
        UiHelper.syncLoginState();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        UiHelper.syncLoginState();
        // Drops the activity reference once the request is finished.
        activity = null;
    }
}
