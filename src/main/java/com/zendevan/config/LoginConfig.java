/*
 * Holds the login SDK's constants and process-wide mutable settings, and persists server-sent
 * login switches and a union login configuration through PreferenceUtils. The static fields are
 * plain globals that other classes read and assign; nothing here saves or restores them.
 */
package com.zendevan.config;

import android.content.Context;
import android.text.TextUtils;

import com.zendevan.util.PreferenceUtils;

/**
 * 保存一些外部传入的配置信息
 */

public class LoginConfig {

    public static final String sdkVersion = "and_1.9.5";
    public static final String userCenterHost = "user.center";
    /**
     * Thirty seconds, in milliseconds.
     */
    public static final int timeoutMillis = 30000;

    public static final String setCookieHeader = "Set-Cookie";
    /**
     * Used as an HTTP header name and also as the preference key under which SetPassWordActivity
     * reads and writes the session cookie.
     */
    public static final String cookieHeader = "Cookie";

    /**
     * 以下这两个常量值，用于手机号和对应的passid在SP中的key
     */
    public static final String phonePrefKey = "usercenter_phone";
    public static final String passIdPrefKey = "usercenter_passid";
    /**
     * 以下常量值，用于union登录手机号、对应的passid和cookie在SP中的key
     */
    public static final String unionPhonePrefKey = "usercenter_union_phone";
    public static final String unionPassIdPrefKey = "usercenter_union_passid";
    public static final String unionCookiePrefKey = "usercenter_union_cookie";

    public static final String namePrefKey = "usercenter_name";

    /**
     * These caches start as empty strings, not null. SetPassWordActivity passes projectId as it
     * stands.
     */
    public static String projectId = "";
    public static String cachedPassId = "";
    public static String clientId = "";
    public static String cachedUnionPassId = "";

    /** 外置登录SDK的包名 */
    public static String loginSdkPackage = "com.loginsdk";
    /** 是否是debug模式 */
    public static boolean debugMode = false;

    /** 是否开启移动登录 */
    public static boolean cmLoginEnabled = true;

    /** 是否开启微信登录 */
    public static boolean wxLoginEnabled = true;

    /**
     * 保存各登录开关的状态
     */
    public static void saveLoginSwitches(Context context, int showCaptcha, int openCMLogin, int openWXLogin,
                                         int openWXLogin1, int openWXLogin2, int openUnionLogin) {
        // A null context skips all six writes; otherwise each switch is stored as given, under a
        // key equal to its parameter name.
        if (context == null) {
            return;
        }

        PreferenceUtils.putInt(context, "showCaptcha", showCaptcha);
        PreferenceUtils.putInt(context, "openCMLogin", openCMLogin);
        PreferenceUtils.putInt(context, "openWXLogin", openWXLogin);
        PreferenceUtils.putInt(context, "openWXLogin1", openWXLogin1);
        PreferenceUtils.putInt(context, "openWXLogin2", openWXLogin2);
        PreferenceUtils.putInt(context, "openUnionLogin", openUnionLogin);
    }

    /**
     * 保存联合登录配置对象
     * */
    public static void saveUnionLoginConfig(Context context, String unionLoginConfig){
        // Both a null context and a null or empty configuration string leave the stored value
        // unchanged.
        if(context == null||TextUtils.isEmpty(unionLoginConfig)){
            return;
        }

        PreferenceUtils.putString(context,"unionLoginConfig",unionLoginConfig);
    }
}
