package com.dalrevex.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.util.PackageUtils;

public class UnionActivityLauncher {

    /**
     * startUnionAuthorizationActivity
     */
    public static void launchAuthorizationActivity(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return;
        try {
            ComponentName componentName = new ComponentName(packageName,
                    "com.dalrevex.ui.UnionAuthorizationActivity");
            Intent newIntent = new Intent();
            String packageFrom = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageFrom))
                newIntent.putExtra("package_from", packageFrom);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setComponent(componentName);
            context.startActivity(newIntent);
        } catch (Exception e) {}
    }

    /**
     * startUnionClientReceiveActivity
     */
    public static boolean launchClientReceiveActivity(Context context, String mid,
            String packageName, String cookie) {

        boolean success = false;
        if (context == null || TextUtils.isEmpty(packageName)) return success;

        try {
            ComponentName componentName = new ComponentName(packageName,
                    "com.dalrevex.ui.UnionClientReciveActivity");
            Intent newIntent = new Intent();
            String packageFrom = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageFrom))
                newIntent.putExtra("package_from", packageFrom);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setComponent(componentName);
            newIntent.putExtra("key_mid", mid);
            newIntent.putExtra("key_cookie", cookie);
            newIntent.putExtra("key_package_name", packageName);
            context.startActivity(newIntent);
            success = true;
        } catch (Exception e) {}
        return success;
    }

}
