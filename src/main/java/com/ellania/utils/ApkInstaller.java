/*
 * Helpers for package and install work on the app's own APK and intents. install hands an APK file
 * to the system installer, and on Android 7 and later it goes through the FileProvider content
 * URI. The version getters, getMetaData and getApkMd5 read the app's installed package through
 * PackageManager or its application info. If a lookup fails they return 0 or "" instead of
 * throwing.
 */
package com.ellania.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.ellania.app.GameApplication;

import java.io.File;

public class ApkInstaller {

    /** Authority of the app's FileProvider (manifest), through which the installer reads the APK. */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Does nothing for a null or missing file.
     */
    public static void install(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context may be the application's, which can only start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Values that aren't strings are turned into text, so an integer meta-data of 123
            // gives "123"; a missing bundle or key gives "".
            return metaData == null || metaData.get(key) == null ? "" : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The md5 of the app's own installed APK. */
    public static String getApkMd5(Context context) {
        // sourceDir is the path of the installed base APK.
        return Md5Util.fileMd5(new File(context.getApplicationInfo().sourceDir));
    }

    /** Whether some activity resolves the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // Uses the single activity Android would pick, so it is null when nothing matches.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Whether at least one activity may be started for the intent. */
    public static boolean isIntentSafe(Context context, Intent intent) {
        // Lists every matching activity, where canHandleIntent only asks for the one Android would
        // choose.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static PackageInfo packageInfo() {
        // Uses the application instance, so the version getters need no context argument.
        Context context = GameApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
