/*
 * Fetches user info for a cookie and delivers it to a UserInfoListener. loadUserInfo enqueues the
 * request with a UserInfoResponseHandler, which holds the loader and the listener only through
 * weak references. A reply that arrives after the listener has been collected is therefore
 * dropped. On success the handler records a PHPSESSID Set-Cookie value on the loader, parses the
 * data into UserInfo, and calls the listener's onSuccess. Rejected replies, transport errors and
 * parse errors all reach the listener's onFailure.
 */
package com.zendevan.userinfo;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;

import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;

import java.lang.ref.WeakReference;

public class UserInfoLoader {

    /**
     * Reported as the code for every exception, whatever actually went wrong.
     */
    protected static final int NETWORK_ERROR_CODE = 500;

    protected static final String NETWORK_ERROR_MSG = "网络错误";

    /**
     * Holds the last Set-Cookie value that contained PHPSESSID. It stays null until such a reply
     * arrives, and replies without that text leave it unchanged.
     */
    public String sessionId;

    public UserInfoListener listener;

    public UserInfoLoader(UserInfoListener listener) {
        this.listener = listener;
    }

    protected void saveSessionId(String setCookie) {
        if (setCookie != null) {
            if (setCookie.contains("PHPSESSID"))
                sessionId = setCookie;
        }
    }

    public void loadUserInfo(String cookie) {

        BaseRequest request = UserCenterApi.getInstance().requestUserInfo(cookie);

        if (null != request) {
            // A null request from UserCenterApi sends nothing and reports nothing to the listener.
            request.enqueueFluent(new UserInfoResponseHandler(this, listener, cookie));
        }
    }

    public static class UserInfoResponseHandler extends SessionCallback {

        private WeakReference<UserInfoListener> listenerRef;
        private WeakReference<UserInfoLoader> loaderRef;

        private String cookie;

        public UserInfoResponseHandler(UserInfoLoader loader, UserInfoListener listener, String cookie) {
            listenerRef = new WeakReference<>(listener);
            loaderRef = new WeakReference<>(loader);
            this.cookie = cookie;
        }

        @Override
        public void onRequest(Request request) {
            super.onRequest(request);
        }

        @Override
        public void onSuccess(ApiResponse response) {
            super.onSuccess(response);

            UserInfoListener listener = listenerRef.get();
            if (null != listener) {
                // A reply with empty data reports nothing to the listener and stores no session
                // id.
                if (null != response && !TextUtils.isEmpty(response.data)) {
                    UserInfoLoader loader = loaderRef.get();
                    if (loader != null) {
                        loader.saveSessionId(response.setCookie);
                    }
                    try {
                        UserInfo userInfo = UserInfo.fromJson(response.data);
                        if (null == userInfo) {
                            userInfo = new UserInfo();
                        }
                        userInfo.code = response.code;
                        userInfo.msg = response.msg;
                        listener.onSuccess(userInfo, cookie);
                    } catch (Exception e) {
                        // A parse failure is routed to onError, so the listener sees
                        // NETWORK_ERROR_CODE and NETWORK_ERROR_MSG.
                        onError(e);
                    }
                }
            }

            // Logged on every success, even when no listener remains or the data was empty.
            Log.e("Quill", "UserInfo:" + (null == response ? "response == null" : response.code));

        }

        @Override
        public void onError(Exception error) {
            super.onError(error);
            UserInfoListener listener = listenerRef.get();
            if (null != listener) {
                // The listener's own onError() is never called from this class; exceptions always
                // arrive as onFailure with these fixed values.
                listener.onFailure(NETWORK_ERROR_CODE, NETWORK_ERROR_MSG);
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            super.onFailure(response);
            // A null response reports nothing to the listener.
            if (null != response) {
                UserInfoListener listener = listenerRef.get();
                if (null != listener) {
                    listener.onFailure(response.code, response.msg);
                }
            }
        }

    }

}
