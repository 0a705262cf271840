/*
 * onCreate takes the cookie, mid and package name from the intent, and the pending callback from
 * UnionManager. With no callback there is nobody to answer, so it just finishes. With any extra
 * empty it reports onFailure and finishes. Otherwise UserInfoLoader loads the user for the cookie.
 * The listener, kept in a field while the activity lives, stores the cookie on success, answers
 * the callback and then finishes.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback;
import com.dalrevex.manager.UnionManager;
import com.zendevan.model.UserInfo;
import com.zendevan.userinfo.UserInfoListener;
import com.zendevan.userinfo.UserInfoLoader;
import com.zendevan.util.PreferenceUtils;

/**
 * The requester side of a union login: the owner app sends the cookie of its user here; the user
 * centre turns it into our login and UnionManager's callback gets the result (onSuccess(cookie,
 * user) on success, onFailure() on failure).
 */
public class UnionClientReciveActivity extends Activity {

    /** UserInfoLoader holds its listener weakly. */
    private UserInfoListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String cookie = intent.getStringExtra("key_cookie");
        String mid = intent.getStringExtra("key_mid");
        String packageName = intent.getStringExtra("key_package_name");
        final LoginCallback callback = UnionManager.getInstance().getCallback();
        // Checked before the extras, so an intent that arrives with no login pending closes
        // quietly, even if its extras are bad.
        if (callback == null) {
            finish();
            return;
        }
        // All three extras must be non-empty before any network call is made.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(mid) || TextUtils.isEmpty(packageName)) {
            callback.onFailure();
            finish();
            return;
        }
        listener = new UserInfoListener() {
            @Override
            public void onSuccess(UserInfo userInfo, String requestCookie) {
                // Stored under "Cookie" before the callback runs, so anything reacting in
                // onSuccess already finds it. The value saved is the received cookie, not
                // requestCookie.
                PreferenceUtils.putString(getApplicationContext(), "Cookie", cookie);
                callback.onSuccess(cookie, userInfo);
                // finish() comes only after an answer, so the activity, and with it the listener
                // field, stays alive while the load runs.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure();
                finish();
            }

            @Override
            public void onError() {
                // An error is reported as a failure with code 0 and no message, so the caller sees
                // only onFailure in both cases.
                onFailure(0, null);
            }
        };
        // The load is asynchronous; onCreate returns here and the answer arrives later through the
        // listener.
        new UserInfoLoader(listener).loadUserInfo(cookie);
    }
}
