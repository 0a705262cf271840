/*
 * Builds the form fields for each user-centre request as a fresh HashMap from alternating keys and
 * values. The public methods differ only in the keys they use. Most start with "mid" holding the
 * project id, while the login, password, session, signed-data and third-party forms leave it out.
 * A new map on every call lets RequestBuilder add its own fields without touching other requests.
 */
package com.zendevan.config.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of the user centre's requests (UserCenterApi). Each call returns a new mutable map,
 * since RequestBuilder.setParams adds sdk_version and mid to it. The project id is sent as "mid".
 */
public class RequestParams {

    /**
     * Pairs are read two at a time, and an odd count drops the last key, e.g. ("a", "1", "b")
     * gives {a=1}. A repeated key keeps its last value, and null values are stored as null.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static Map<String, String> accountInfoParams(String projectId) {
        return params("mid", projectId);
    }

    public static Map<String, String> appCheckParams(String projectId, String pkg) {
        return params("mid", projectId, "packageName", pkg);
    }

    public static Map<String, String> appVersionParams(String projectId, String versionCode, String versionName) {
        return params("mid", projectId, "versionCode", versionCode, "versionName", versionName);
    }

    /**
     * The session id goes out as the "session" field, not as a cookie.
     */
    public static Map<String, String> bindAccountParams(String phpSessionId, String code) {
        return params("session", phpSessionId, "code", code);
    }

    public static Map<String, String> codeVerifyParams(String projectId, String code) {
        return params("mid", projectId, "code", code);
    }

    public static Map<String, String> emailBindCheckParams(String projectId, String email, String code) {
        return params("mid", projectId, "email", email, "code", code);
    }

    /**
     * emailBindCheckParams and emailVerifyParams build the same three fields; this adds a fourth,
     * "from".
     */
    public static Map<String, String> emailBindParams(String projectId, String email, String code, String from) {
        return params("mid", projectId, "email", email, "code", code, "from", from);
    }

    /**
     * No "mid" here: this form and the session forms are keyed by "from", a value the caller
     * supplies.
     */
    public static Map<String, String> emailCaptchaParams(String from, String code, String password) {
        return params("from", from, "code", code, "password", password);
    }

    public static Map<String, String> emailChangeParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    public static Map<String, String> emailCodeParams(String projectId, String email) {
        return params("mid", projectId, "email", email);
    }

    public static Map<String, String> emailVerifyParams(String projectId, String email, String code) {
        return params("mid", projectId, "email", email, "code", code);
    }

    /**
     * The image captcha goes out as "captcha" next to "username"; imageCodeParams sends it with
     * "mid" and "phone" instead.
     */
    public static Map<String, String> imageCaptchaParams(String userName, String imageCode) {
        return params("username", userName, "captcha", imageCode);
    }

    public static Map<String, String> imageCodeParams(String projectId, String phone, String imageCode) {
        return params("mid", projectId, "phone", phone, "captcha", imageCode);
    }

    public static Map<String, String> mailBindParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    /**
     * The new password goes out as "password" and the old one as "old_password".
     */
    public static Map<String, String> passwordChangeParams(String oldPassword, String newPassword) {
        return params("old_password", oldPassword, "password", newPassword);
    }

    /**
     * encodedPassword is put in the "password" field as is; nothing here encodes it.
     */
    public static Map<String, String> passwordLoginParams(String account, String encodedPassword, String imageCode) {
        return params("username", account, "password", encodedPassword, "captcha", imageCode);
    }

    public static Map<String, String> passwordResetParams(String password) {
        return params("password", password);
    }

    /**
     * Unlike the other bind forms this one has no "phone" field, only the project id and code.
     */
    public static Map<String, String> phoneBindCheckParams(String projectId, String code) {
        return params("mid", projectId, "code", code);
    }

    public static Map<String, String> phoneBindParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    /**
     * The only form that carries phone, password and code together.
     */
    public static Map<String, String> phoneCodeParams(String projectId, String phone, String password, String code) {
        return params("mid", projectId, "phone", phone, "password", password, "code", code);
    }

    public static Map<String, String> phoneLoginCheckParams(String projectId, String phone) {
        return params("mid", projectId, "phone", phone);
    }

    public static Map<String, String> phoneLoginParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    public static Map<String, String> phoneResetParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    public static Map<String, String> phoneSmsLoginParams(String projectId, String phone) {
        return params("mid", projectId, "phone", phone);
    }

    public static Map<String, String> phoneVerifyParams(String projectId, String phone) {
        return params("mid", projectId, "phone", phone);
    }

    public static Map<String, String> projectInfoParams(String projectId) {
        return params("mid", projectId);
    }

    /**
     * Here the project id arrives as mid rather than projectId, but it lands under the same key.
     */
    public static Map<String, String> qrLoginParams(String mid, String code, String id) {
        return params("mid", mid, "code", code, "id", id);
    }

    public static Map<String, String> sessionCheckParams(String from, String code) {
        return params("from", from, "code", code);
    }

    public static Map<String, String> sessionInfoParams(String from) {
        return params("from", from);
    }

    /**
     * encData is sent unchanged under "data", next to "appid" and "callee_appid".
     */
    public static Map<String, String> signedDataParams(String appid, String calleeAppid, String encData) {
        return params("appid", appid, "callee_appid", calleeAppid, "data", encData);
    }

    public static Map<String, String> smsLoginParams(String projectId, String phone, String code) {
        return params("mid", projectId, "phone", phone, "code", code);
    }

    /**
     * Name, avatar and info pass through as given, and null values stay null.
     */
    public static Map<String, String> thirdPartyLoginParams(String name, String avatar, String info) {
        return params("name", name, "avatar", avatar, "info", info);
    }
}
