/*
 * Started service that reads a cookie, a package name and a mid from the start intent and hands
 * them to UnionReporter.report along with the login callback held by the UnionManager singleton.
 * If any of the three values is missing, the callback's onFailure runs instead. Binding is not
 * supported, and each start command is handled on its own.
 */
package com.dalrevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalrevex.core.UnionReporter;
import com.dalrevex.callback.LoginCallback;
import com.dalrevex.manager.UnionManager;

/**
 * 客户端数据上报通信服务
 */

public class UnionClientService extends Service {

    //客户端cookie数据key
    public static final String cookieKey = "key_cookie";
    //客户端包名key
    public static final String packageNameKey = "key_package_name";
    //mid key
    public static final String midKey = "key_mid";

    /**
     * Returning null means this service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default start mode from super is kept and returned unchanged at the end.
        int start = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String cookie = intent.getStringExtra(cookieKey);
            String packageName = intent.getStringExtra(packageNameKey);
            String mid = intent.getStringExtra(midKey);
            // The callback is fetched once; when it is null, neither branch does anything, so
            // nothing is reported.
            LoginCallback callback = UnionManager.getInstance().getLoginCallback();
            // TextUtils.isEmpty treats null and "" alike, so an absent extra also counts as a
            // failure.
            if (TextUtils.isEmpty(cookie)
                    || TextUtils.isEmpty(packageName)
                    || TextUtils.isEmpty(mid)) {
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                if (callback != null) {
                    UnionReporter.report(UnionClientService.this, mid, cookie, packageName, callback);
                }
            }
        }
        return start;
    }
}
