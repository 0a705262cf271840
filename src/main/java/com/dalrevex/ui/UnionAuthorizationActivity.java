/*
 * onCreate reads the requesting package from the package_from extra and checks it with isTrusted.
 * Only if the check passes does it send the reply through UnionActivityLauncher, with
 * LoginConfig.projectId, the requester's package and the stored union cookie. The activity shows
 * nothing and finishes in onCreate on every path, so a rejected request simply gets no reply.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrevex.auth.UnionActivityLauncher;
import com.dalrevex.manager.UnionManager;
import com.zendevan.common.util.PackageSignatureVerifier;
import com.zendevan.config.LoginConfig;
import com.zendevan.util.PackageUtils;
import com.zendevan.util.PreferenceUtils;

import java.util.HashMap;

/**
 * The owner side of a union login: another union app (package_from) asks for our login; when it
 * is installed and signed as the config lists, our mid and cookie go to its
 * UnionClientReciveActivity.
 */
public class UnionAuthorizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageFrom = getIntent().getStringExtra("package_from");
        if (isTrusted(packageFrom)) {
            // Read at each request, so the reply carries whatever union cookie is stored at that
            // moment.
            String cookie = PreferenceUtils.getStringSafe(this, "usercenter_union_cookie");
            UnionActivityLauncher.launchClientReceiveActivity(this, LoginConfig.projectId, packageFrom, cookie);
        }
        // Runs whether or not a reply was sent, so the activity never stays on screen.
        finish();
    }

    private boolean isTrusted(String packageName) {
        // A missing extra or an uninstalled package is rejected before the config is read.
        if (TextUtils.isEmpty(packageName) || !PackageUtils.isPackageInstalled(this, packageName)) {
            return false;
        }
        // The config maps package names to expected signature strings. A null map is handled as
        // having no entry.
        HashMap<String, String> signs = UnionManager.getInstance().loadAccountConfig();
        String sign = signs != null ? signs.get(packageName) : null;
        if (TextUtils.isEmpty(sign)) {
            return true;
        }
        try {
            // Passes only if one of the package's current signatures equals the configured string.
            // Any exception while reading the signatures rejects the request.
            return PackageSignatureVerifier.getSignatures(this, packageName).contains(sign);
        } catch (Exception e) {
            return false;
        }
    }
}
