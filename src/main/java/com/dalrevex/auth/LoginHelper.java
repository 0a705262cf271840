/*
 * Static union-login steps that run in this app. tryLogin checks that the sibling package is
 * installed, then starts its authorisation screen, so the boolean only says whether the request
 * went out. isLoginValid only looks at the stored union cookie and never asks the server.
 */
package com.dalrevex.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback;
import com.zendevan.util.PackageUtils;
import com.zendevan.util.PreferenceUtils;

/**
 * Union login steps that UnionManager runs: spreading our login, asking a sibling app for its
 * login, and whether this app holds a union login.
 */
public class LoginHelper {

    /**
     * Called after saveLoginInfo has written our prefs and account file, which is all the sibling
     * apps read: nothing more to hand on.
     */
    public static void syncAccount(Context context, String phone, String cookie, String ownPackage) {
    }

    /**
     * Asks the app of packageName to authorise us; its answer reaches UnionManager.getCallback().
     * Returns whether the request went out.
     */
    public static boolean tryLogin(Context context, String packageName, LoginCallback callback) {
        // A null context, an empty package name or a package that is not installed all return
        // false without launching anything.
        if (context == null || TextUtils.isEmpty(packageName)
                || !PackageUtils.isPackageInstalled(context, packageName)) {
            return false;
        }
        // The launch is fire-and-forget. Nothing waits here for the sibling app's answer.
        UnionActivityLauncher.launchAuthorizationActivity(context, packageName);
        return true;
    }

    /**
     * True only with a context and a non-empty usercenter_union_cookie. Only the presence of the
     * cookie is checked, not its value.
     */
    public static boolean isLoginValid(Context context) {
        return context != null
                && !TextUtils.isEmpty(PreferenceUtils.getStringSafe(context, "usercenter_union_cookie"));
    }
}
