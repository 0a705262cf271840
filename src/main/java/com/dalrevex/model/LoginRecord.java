/*
 * LoginRecord is a cached login account, turned into and read back from a JSON object whose keys
 * are fixed here. Records order by time, larger first, through compareTo. The static encrypt
 * returns the CryptoUtils.sign value of the input followed by SALT; UnionManager.encryptPassword
 * reuses it for passwords. parseTime pulls a numeric t value out of an ampersand-separated
 * key=value string.
 */
package com.dalrevex.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zendevan.util.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements raw Comparable, so compareTo takes an Object and casts it; comparing against anything
 * that is not a LoginRecord throws ClassCastException.
 */
public class LoginRecord implements Comparable {

    private String phone;
    /**
     * A double, matching what parseTime returns and what fromJson reads.
     */
    private double time;
    private String flag;
    private String packageName;
    private String mid;
    private String passId;
    private int versionCode;
    public static final String CODE_GSQ = "andgsq";
    public static final String CODE_WNL = "andwnl";
    public static final String CODE_TQW = "andtqw";
    public static final String CODE_BS = "andbs";
    public static final String CODE_SJZS = "andsjzs";
    public static final String CODE_XQLM = "andxqlm";
    /**
     * These keys are shared by toJson and fromJson; renaming one stops JSON written under the old
     * key from being read back.
     */
    private static final String KEY_PHONE_NUM = "phone_num";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME_TEMP = "time_temp";
    private static final String KEY_MID = "mid";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_PASS_ID = "pass_id";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String SALT = "123456";

    /**
     * A null record yields an empty object. Fields whose getter returns null are omitted, because
     * JSONObject.put with a null value removes the key.
     */
    public static String toJson(LoginRecord info) {
        JSONObject obj = new JSONObject();
        if (info != null) {
            try {
                obj.put(KEY_PHONE_NUM, info.getPhone());
                obj.put(KEY_PACKAGE_NAME, info.getPackageName());
                obj.put(KEY_TIME_TEMP, info.getTime());
                obj.put(KEY_MID, info.getMid());
                obj.put(KEY_FLAG, info.getFlag());
                obj.put(KEY_PASS_ID, info.getPassId());
                obj.put(KEY_VERSION_CODE, info.getVersionCode());
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return obj.toString();
    }

    /**
     * Null or empty input returns an empty string instead of a signature.
     */
    public static String encrypt(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        return CryptoUtils.sign(phone + SALT);
    }

    /**
     * Never returns null. If the input cannot be parsed, the stack trace is printed and the record
     * keeps its defaults: null strings, 0 time and 0 version. Fields set before the error are
     * kept.
     */
    public static LoginRecord fromJson(String json) {
        LoginRecord info = new LoginRecord();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has(KEY_PHONE_NUM)) {
                info.setPhone(obj.optString(KEY_PHONE_NUM, ""));
            }

            if (obj.has(KEY_PACKAGE_NAME)) {
                info.setPackageName(obj.optString(KEY_PACKAGE_NAME, ""));
            }
            if (obj.has(KEY_TIME_TEMP)) {
                // A time_temp that is present but not numeric becomes 0.
                info.setTime(obj.optDouble(KEY_TIME_TEMP, 0));
            }
            if (obj.has(KEY_MID)) {
                info.setMid(obj.optString(KEY_MID, ""));
            }
            if (obj.has(KEY_FLAG)) {
                info.setFlag(obj.optString(KEY_FLAG, ""));
            }
            if (obj.has(KEY_PASS_ID)) {
                info.setPassId(obj.optString(KEY_PASS_ID, ""));
            }
            if (obj.has(KEY_VERSION_CODE)) {
                // A version_code that is present but not numeric becomes 0.
                info.setVersionCode(obj.optInt(KEY_VERSION_CODE, 0));
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return info;
    }

    /**
     * Strips an optional I= prefix and splits the rest on &. Only pairs with exactly one = and
     * non-empty key and value are kept. Example: I=a=1&t=42.5 yields 42.5, while a pair like t=1=2
     * is dropped. When t is missing or not a number, Double.valueOf throws, the exception is
     * caught, and 0 is returned.
     */
    public static double parseTime(String uct) {
        double time = 0;
        try {
            if (!TextUtils.isEmpty(uct)) {
                String uctTemp = uct;
                if (uct.startsWith("I=")) {
                    uctTemp = uct.substring(2);
                }
                String[] idf = uctTemp.split("&");
                if (idf != null && idf.length > 0) {
                    Map<String, String> idfMap = new HashMap<>();
                    for (String temp : idf) {
                        String[] tempArray = temp.split("=");
                        if (tempArray != null && tempArray.length == 2) {
                            String key = tempArray[0];
                            String value = tempArray[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                idfMap.put(key, value);
                            }
                        }
                    }
                    String timeStr = idfMap.get("t");
                    try {
                        time = Double.valueOf(timeStr);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Compares the other record's time against this one, so sorting is descending. Example: times
     * 5 and 9 sort as 9, then 5. A null argument gives -1.
     */
    public int compareTime(@NonNull LoginRecord loginInfo) {
        return loginInfo != null ? Double.compare(loginInfo.getTime(), getTime()) : -1;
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

    @Override
    public int compareTo(@NonNull Object o) {
        return compareTime((LoginRecord) o);
    }

    public double getTime() {
        return time;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getPassId() {
        return passId;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
