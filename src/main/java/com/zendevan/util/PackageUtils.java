/*
 * Small PackageManager lookups that return a default instead of throwing.
 */
package com.zendevan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The app's versionCode, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        // A null context throws inside the try as well, so it also gives 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty name gives false without asking the PackageManager; after
        // that only NameNotFoundException is caught.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
