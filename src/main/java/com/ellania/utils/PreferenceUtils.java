package com.ellania.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ellania.app.GameApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName: PreferenceUtils.java
 * @Description: A key-value storage utility class, SharedPreferences encapsulation.
 * Uses the application context from GameApplication, avoiding the Activity context memory leak.
 *
 *	<p>
 *	Keys can be given as strings or as string resource ids (R.string.xxx).<br>
 *	Methods without a prefName use the default store "ellania".
 *	</p>
 *
 *	<p>
 *	This tool caches the SharedPreferences instances in a map by file name.
 *	</p>
 */
public class PreferenceUtils {

    /**
     * Store used by every overload that takes no prefName argument.
     */
    private static final String PREFS_NAME = "ellania";

    /**
     * One SharedPreferences per file name, so later calls skip getSharedPreferences. Entries are
     * never removed.
     */
    private static ConcurrentHashMap<String, SharedPreferences> preferencesCache = new ConcurrentHashMap<>();

    /**
     * Returns null while the application instance is not yet available or prefName is empty. Every
     * caller treats null as "write nothing" or "return the fallback".
     */
    private static SharedPreferences getPreferences(String prefName) {
        SharedPreferences preferences = null;
        if (GameApplication.getInstance() != null && !TextUtils.isEmpty(prefName)) {
            // The cache is filled on the first request for a name. The read below returns
            // whichever instance is stored under that name.
            if (!preferencesCache.containsKey(prefName)) {
                preferences = GameApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
                preferencesCache.put(prefName, preferences);
            }
            preferences = preferencesCache.get(prefName);
        }
        return preferences;
    }

    /**
     * Each call gets a fresh Editor, so every put, remove or clear is written as its own batch.
     * Returns null whenever getPreferences does.
     */
    private static SharedPreferences.Editor getEditor(String prefName) {
        SharedPreferences preferences = getPreferences(prefName);
        return null == preferences ? null : preferences.edit();
    }

    /**
     * From ICE_CREAM_SANDWICH on, apply() updates memory at once and writes to disk in the
     * background. Below it, commit() writes synchronously on the calling thread. A null editor is
     * ignored.
     */
    @SuppressLint("NewApi")
    private static void applyEditor(SharedPreferences.Editor editor) {
        if (null != editor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                editor.apply();
            } else {
                editor.commit();
            }
    }

    /**
     * Resolves a string resource id used as a key. On any failure (unknown id, no application
     * instance) it returns "". Every caller treats that as an empty key, so a put is skipped and a
     * get returns its empty-key result.
     */
    private static String getResourceString(int key) {
        String value = "";
        try {
            value = GameApplication.getInstance().getString(key);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return value;
    }

    /**
     * Overloads without prefName use PREFS_NAME. Overloads with an int key resolve it through
     * getResourceString first.
     */
    public static void putBoolean(String key, boolean value) {
        putBoolean(PREFS_NAME, key, value);
    }

    public static void putBoolean(int key, boolean value) {
        putBoolean(getResourceString(key), value);
    }

    public static void putFloat(String key, float value) {
        putFloat(PREFS_NAME, key, value);
    }

    public static void putFloat(int key, float value) {
        putFloat(getResourceString(key), value);
    }

    public static void putInt(String key, int value) {
        putInt(PREFS_NAME, key, value);
    }

    public static void putInt(int key, int value) {
        putInt(getResourceString(key), value);
    }

    public static void putLong(String key, long value) {
        putLong(PREFS_NAME, key, value);
    }

    public static void putLong(int key, long value) {
        putLong(getResourceString(key), value);
    }

    public static void putString(String key, String value) {
        putString(PREFS_NAME, key, value);
    }

    public static void putString(int key, String value) {
        putString(getResourceString(key), value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(PREFS_NAME, key, defaultValue);
    }

    public static boolean getBoolean(int key, boolean defaultValue) {
        return getBoolean(getResourceString(key), defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getFloat(PREFS_NAME, key, defaultValue);
    }

    public static float getFloat(int key, float defaultValue) {
        return getFloat(getResourceString(key), defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(PREFS_NAME, key, defaultValue);
    }

    public static int getInt(int key, int defaultValue) {
        return getInt(getResourceString(key), defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(PREFS_NAME, key, defaultValue);
    }

    public static long getLong(int key, long defaultValue) {
        return getLong(getResourceString(key), defaultValue);
    }

    /**
     * A missing key yields "".
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getString(PREFS_NAME, key, defValue);
    }

    public static String getString(int key, String defValue) {
        return getString(getResourceString(key), defValue);
    }

    public static boolean containsKey(String key) {
        return containsKey(PREFS_NAME, key);
    }

    public static void removeKey(String key) {
        removeKey(PREFS_NAME, key);
    }

    public static void clear() {
        clear(PREFS_NAME);
    }

    /**
     * Save a boolean value
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @param value    the value of key <br>
     */
    public static void putBoolean(String prefName, String key, boolean value) {
        // An empty key is a silent no-op. An empty prefName has the same effect, because
        // getPreferences then returns null.
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.putBoolean(key, value);
                applyEditor(editor);
            }
        }
    }

    public static void putBoolean(String prefName, int key, boolean value) {
        putBoolean(prefName, getResourceString(key), value);
    }

    /**
     * Save a float value
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @param value    float value <br>
     */
    public static void putFloat(String prefName, String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.putFloat(key, value);
                applyEditor(editor);
            }
        }
    }

    public static void putFloat(String prefName, int key, float value) {
        putFloat(prefName, getResourceString(key), value);
    }

    /**
     * Save an int value
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @param value    values <br>
     */
    public static void putInt(String prefName, String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.putInt(key, value);
                applyEditor(editor);
            }
        }
    }

    public static void putInt(String prefName, int key, int value) {
        putInt(prefName, getResourceString(key), value);
    }

    /**
     * Save a long value
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @param value    long value
     */
    public static void putLong(String prefName, String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.putLong(key, value);
                applyEditor(editor);
            }
        }
    }

    public static void putLong(String prefName, int key, long value) {
        putLong(prefName, getResourceString(key), value);
    }

    /**
     * Save a String value, trimmed
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @param value    checked for null<br>
     */
    public static void putString(String prefName, String key, String value) {
        // A null value is ignored; it does not remove the key. Stored values are trimmed, so "  a
        // " is saved as "a" and a whitespace-only value as "".
        if (!TextUtils.isEmpty(key) && (null != value)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.putString(key, value.trim());
                applyEditor(editor);
            }
        }
    }

    public static void putString(String prefName, int key, String value) {
        putString(prefName, getResourceString(key), value);
    }

    /**
     * Get a value, if stored return the result, if not stored return defaultValue
     *
     * @param prefName     The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key          key
     * @param defaultValue default<br>
     * Returns false if prefName or key is empty or the preferences are unavailable <br>
     */
    public static boolean getBoolean(String prefName, String key, boolean defaultValue) {
        // This false, not defaultValue, is returned when prefName or key is empty or no
        // preferences exist. defaultValue applies only when the key is absent from an available
        // file. A value stored under the key with another type makes getBoolean throw
        // ClassCastException.
        boolean result = false;
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            if (null != preferences) {
                result = preferences.getBoolean(key, defaultValue);
            }
        }
        return result;
    }

    public static boolean getBoolean(String prefName, int key, boolean defaultValue) {
        return getBoolean(prefName, getResourceString(key), defaultValue);
    }

    /**
     * Get a value, if stored return the result, if not stored return defaultValue
     *
     * @param prefName     The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key          key
     * @param defaultValue default<br>
     * Returns 0 if prefName or key is empty or the preferences are unavailable <br>
     */
    public static float getFloat(String prefName, String key, float defaultValue) {
        // Same rules as getBoolean: 0, not defaultValue, for an empty name or key or missing
        // preferences.
        float result = 0;
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            if (null != preferences) {
                result = preferences.getFloat(key, defaultValue);
            }
        }
        return result;
    }

    public static float getFloat(String prefName, int key, float defaultValue) {
        return getFloat(prefName, getResourceString(key), defaultValue);
    }

    /**
     * Get a value, if stored return the result, if not stored return defaultValue
     *
     * @param prefName     The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key          key
     * @param defaultValue the default value<br>
     * Returns 0 if prefName or key is empty or the preferences are unavailable <br>
     */
    public static int getInt(String prefName, String key, int defaultValue) {
        // Same rules as getBoolean: 0, not defaultValue, for an empty name or key or missing
        // preferences.
        int result = 0;
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            if (null != preferences) {
                result = preferences.getInt(key, defaultValue);
            }
        }
        return result;
    }

    public static int getInt(String prefName, int key, int defaultValue) {
        return getInt(prefName, getResourceString(key), defaultValue);
    }

    /**
     * Get a value, if stored return the result, if not stored return defaultValue
     *
     * @param prefName     The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key          key
     * @param defaultValue the default value<br>
     * Returns 0 if prefName or key is empty or the preferences are unavailable <br>
     */
    public static long getLong(String prefName, String key, long defaultValue) {
        // Same rules as getBoolean: 0L, not defaultValue, for an empty name or key or missing
        // preferences.
        long result = 0L;
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            if (null != preferences) {
                result = preferences.getLong(key, defaultValue);
            }
        }
        return result;
    }

    public static long getLong(String prefName, int key, long defaultValue) {
        return getLong(prefName, getResourceString(key), defaultValue);
    }

    /**
     * Get a value, if stored return the result, if not stored return defaultValue<br>
     * @param prefName     The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key          key
     * @param defaultValue default<br>
     * Returns "" if prefName or key is empty <br>
     */
    public static String getString(String prefName, String key, String defaultValue) {
        // Unlike the numeric getters, this returns "" for an empty prefName or key, but
        // defaultValue when the preferences are unavailable.
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            return null == preferences ? defaultValue : preferences.getString(key, defaultValue);
        }
        return "";
    }

    public static String getString(String prefName, int key, String defaultValue) {
        return getString(prefName, getResourceString(key), defaultValue);
    }

    /**
     * Determine if a key exists
     *
     * @param prefName The name of the preferences file, saved to /data/data/package/shared_prefs/prefName.xml
     * @param key      key
     * @return Contains or not contained <br>
     */
    public static boolean containsKey(String prefName, String key) {
        // False for an empty name or key or missing preferences. A key stored with any type counts
        // as present.
        boolean result = false;
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = getPreferences(prefName);
            if (null != preferences && preferences.contains(key)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Remove a certain key
     *
     * @param key key
     */
    public static void removeKey(String prefName, String key) {
        // Removing an absent key still writes an (empty) change batch.
        if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.remove(key);
                applyEditor(editor);
            }
        }
    }

    /**
     * Delete all content
     */
    public static void clear(String prefName) {
        // Removes every key in this one file only. The cached instance stays in preferencesCache
        // and sees the emptied contents.
        if (!TextUtils.isEmpty(prefName)) {
            SharedPreferences.Editor editor = getEditor(prefName);
            if (null != editor) {
                editor.clear();
                applyEditor(editor);
            }
        }
    }
}
