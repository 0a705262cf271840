/*
 * Started service that, given a package name, reads that package's signatures and checks them
 * against the signature UnionManager maps to that name. Only on a match does it copy the union
 * cookie from this app's preferences into UnionCookieStore under UnionConstants.CLIENT_TYPE. A
 * missing name, a failed signature lookup, an absent map or a mismatch each end the command
 * without saving anything.
 */
package com.dalrevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalrevex.core.UnionCookieStore;
import com.dalrevex.manager.UnionManager;
import com.zendevan.common.UnionConstants;
import com.zendevan.common.util.PackageSignatureVerifier;
import com.zendevan.common.util.PreferenceHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 校验请求包名的签名后处理联合登录cookie的服务
 */

public class UnionRemoteService extends Service {

    /**
     * This key has the same text as UnionClientService.packageNameKey, so one extra name serves
     * both services.
     */
    public static final String packageNameKey = "key_package_name";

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
        int start = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String packageName = intent.getStringExtra(packageNameKey);
            if (!TextUtils.isEmpty(packageName)) {
                HashSet<String> signates = null;
                try {
                    // If this throws, the stack trace is printed and signates stays null, which
                    // skips all later steps.
                    signates = PackageSignatureVerifier.getSignatures(this, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (signates != null) {
                    HashMap<String, String> packageMap = UnionManager.getInstance().getSignatureMap();
                    // The package passes only if the signature value registered for its name
                    // appears among its actual signatures.
                    if (packageMap != null && signates.contains(packageMap.get(packageName))) {
                        // The cookie comes from this app's preferences, not from the intent, so
                        // the caller supplies only its package name.
                        String cookie = PreferenceHelper.getString(this, "usercenter_union_cookie");
                        UnionCookieStore.saveCookie(this, UnionConstants.CLIENT_TYPE, packageName,
                                cookie);
                    }
                }
            }
        }
        // The default start mode is returned whether or not a cookie was saved.
        return start;
    }
}
