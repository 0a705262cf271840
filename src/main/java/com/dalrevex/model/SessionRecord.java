/*
 * SessionRecord is a session payload with mid, phone, package name, cookie, flag and time, read
 * from and written to JSON. Its keys match LoginRecord's, except that a cookie takes the place of
 * pass id and version code. UnionManager.buildRecordJson builds one through create and encrypts
 * its JSON. getAccountRecord decrypts that JSON and parses it back.
 */
package com.dalrevex.model;

import android.text.TextUtils;

import com.zendevan.util.CryptoUtils;

import org.json.JSONObject;

public class SessionRecord {

    private String phone;
    private String packageName;
    /**
     * A long here, unlike LoginRecord's double. create never sets it, so it is 0 unless fromJson
     * read time_temp.
     */
    private long time;
    private String mid;
    private String cookie;
    private String flag;
    private static final String KEY_PHONE_NUM = "phone_num";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME_TEMP = "time_temp";
    private static final String KEY_MID = "mid";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_COOKIE = "cookie";
    private static final String SALT = "123456";

    /**
     * The flag is derived from the phone through encrypt, so an empty phone gives an empty flag.
     */
    public static SessionRecord create(String mid, String phone, String packageName, String cookie) {
        SessionRecord info = new SessionRecord();
        info.setMid(mid);
        info.setPhone(phone);
        info.setPackageName(packageName);
        info.setCookie(cookie);
        info.setFlag(encrypt(phone));
        return info;
    }

    /**
     * A null record yields an empty object, and fields whose getter returns null are omitted from
     * the JSON.
     */
    public static String toJson(SessionRecord info) {
        JSONObject obj = new JSONObject();
        if (info != null) {
            try {
                obj.put(KEY_PHONE_NUM, info.getPhone());
                obj.put(KEY_PACKAGE_NAME, info.getPackageName());
                obj.put(KEY_TIME_TEMP, info.getTime());
                obj.put(KEY_MID, info.getMid());
                obj.put(KEY_FLAG, info.getFlag());
                obj.put(KEY_COOKIE, info.getCookie());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return obj.toString();
    }

    /**
     * Same scheme as LoginRecord.encrypt: empty input gives an empty string, otherwise phone plus
     * SALT is passed to CryptoUtils.sign.
     */
    public static String encrypt(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        return CryptoUtils.sign(phone + SALT);
    }

    /**
     * Unlike LoginRecord.fromJson, this returns null for null or empty input. Non-empty text that
     * cannot be parsed still returns a record, keeping any fields read before the error.
     */
    public static SessionRecord fromJson(String json) {
        SessionRecord info = null;
        if (!TextUtils.isEmpty(json)) {
            info = new SessionRecord();
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has(KEY_PHONE_NUM)) {
                    info.setPhone(obj.optString(KEY_PHONE_NUM, ""));
                }

                if (obj.has(KEY_PACKAGE_NAME)) {
                    info.setPackageName(obj.optString(KEY_PACKAGE_NAME, ""));
                }
                if (obj.has(KEY_TIME_TEMP)) {
                    // optLong truncates a fractional value, so 12.9 reads as 12; a non-numeric
                    // value reads as 0.
                    info.setTime(obj.optLong(KEY_TIME_TEMP, 0));
                }
                if (obj.has(KEY_MID)) {
                    info.setMid(obj.optString(KEY_MID, ""));
                }
                if (obj.has(KEY_FLAG)) {
                    info.setFlag(obj.optString(KEY_FLAG, ""));
                }
                if (obj.has(KEY_COOKIE)) {
                    info.setCookie(obj.optString(KEY_COOKIE, ""));
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return info;
    }

    public String getPhone() {
        return phone;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public long getTime() {
        return time;
    }
}
