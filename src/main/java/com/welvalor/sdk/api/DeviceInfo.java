/*
 * Collects device and app facts for the feedback API, using Settings, Build, PackageManager,
 * TelephonyManager, ConnectivityManager and FeedbackConfig. The methods are package-level statics
 * with no shared state. When a value can't be read, they return "" instead of null. The only
 * exceptions are getBrand, getModel and getSystemVersion, which pass Build values through
 * unchanged.
 */
package com.welvalor.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;

import java.util.UUID;

/**
 * The device facts sent with each feedback call.
 */
class DeviceInfo {

    /**
     * Reported by getSdkVersion.
     */
    private static final String SDK_VERSION = "1.0";

    /** ANDROID_ID, or a UUID kept in the SDK's preferences when there is none. */
    static String getMobileId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or null ANDROID_ID falls back to a stored UUID.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("feedback_sdk", Context.MODE_PRIVATE);
        id = prefs.getString("mobile_id", null);
        // The first call creates the UUID and saves it, so later calls on the same install get the
        // same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("mobile_id", id).apply();
        }
        return id;
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name of the registered network, which can be empty without a SIM.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "wifi", "mobile" or "" when offline. */
    static String getNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any connected type other than Wi-Fi, such as Ethernet, counts as "mobile"; no active
        // network gives "".
        return info == null ? "" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The network's subtype name, e.g. "LTE". */
    static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getSubtypeName();
    }

    static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "latitude,longitude" from FeedbackConfig.setLocation, or "". */
    static String getGps(Context context) {
        FeedbackConfig config = FeedbackConfig.getInstance();
        // Only the latitude is checked; when it is set, the result is "lat,lng", for example
        // "31.2,121.5".
        return config.getLatitude() == null ? "" : config.getLatitude() + "," + config.getLongitude();
    }

    static String getGpsArea(Context context) {
        String address = FeedbackConfig.getInstance().getAddress();
        // The address set in FeedbackConfig, or "" when none is set.
        return address == null ? "" : address;
    }

    static String getPlatform() {
        return "android";
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }
}
