/*
 * Wraps one private SharedPreferences file for the SDK. setKeepAlive stores the application
 * context and a debug flag. Every read and write resolves its context through getPrefs, so calls
 * made after init work even with a null context.
 */
package com.zendevan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user centre's one preference file. A null context falls back to the application context
 * kept by setKeepAlive (UserSdk.init); with neither, reads give "" and writes are dropped.
 */
public class PreferenceUtils {

    private static final String FILE_NAME = "usercenter_sdk";

    static Context appContext;
    static boolean debug;

    public static void setKeepAlive(Context context, boolean debugMode) {
        // Keeping the application context, not the one passed in, keeps this static field from
        // holding an activity alive.
        appContext = context == null ? null : context.getApplicationContext();
        debug = debugMode;
    }

    public static SharedPreferences getPrefs(Context context) {
        Context ctx = context != null ? context : appContext;
        // Gives null when neither context exists, and each caller below checks for that.
        return ctx == null ? null : ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null ? "" : prefs.getString(key, "");
    }

    /** As getString, but a value stored under another type also gives "". */
    public static String getStringSafe(Context context, String key) {
        // SharedPreferences.getString throws ClassCastException when the key holds another type,
        // such as a value written by putInt.
        try {
            return getString(context, key);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // apply updates the in-memory values at once and writes the file in the background, so
            // a following getString already sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
