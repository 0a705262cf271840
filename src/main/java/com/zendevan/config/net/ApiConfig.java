/*
 * Every endpoint is HOST plus a path, grouped by the path's first segment: captcha, sms, phone,
 * password, bind, session, user, qr, app and signed. All are compile-time constants, so Java
 * copies their values into the classes that use them. Changing HOST therefore means recompiling
 * those classes too, not just this one.
 */
package com.zendevan.config.net;

/**
 * The user centre's URLs (UserCenterApi); the server stand-in (stubs/server UserCenterStub) serves them.
 */
public class ApiConfig {

    /**
     * Has no trailing slash, and each path below starts with one, so HOST + "/qr/info" puts
     * exactly one slash between them.
     */
    public static final String HOST = "http://login.usercenter.example";

    public static final String IMAGE_CAPTCHA_URL = HOST + "/captcha/image";
    public static final String IMAGE_CAPTCHA_CHECK_URL = HOST + "/captcha/check";
    /**
     * The three /sms/send paths differ only in their last segment: reg, login and common.
     */
    public static final String CAPTCHA_LOGIN_URL = HOST + "/sms/send/reg";
    public static final String LOGIN_WITH_CAPTCHA_URL = HOST + "/sms/send/login";
    public static final String CAPTCHA_RESET_URL = HOST + "/sms/send/common";
    /**
     * PHONE_SMS_LOGIN_URL is /phone/status and PHONE_CODE_URL is /phone/regWithPassword; constant
     * names here don't always echo their paths.
     */
    public static final String PHONE_SMS_LOGIN_URL = HOST + "/phone/status";
    public static final String PHONE_LOGIN_CHECK_URL = HOST + "/phone/captchaCheck";
    public static final String PHONE_LOGIN_URL = HOST + "/phone/login";
    public static final String PHONE_BIND_URL = HOST + "/phone/reg";
    public static final String SMS_LOGIN_URL = HOST + "/sms/login";
    public static final String SMS_REGISTER_URL = HOST + "/sms/reg";
    public static final String PHONE_CODE_URL = HOST + "/phone/regWithPassword";
    public static final String CODE_VERIFY_URL = HOST + "/sms/verify";
    public static final String PASSWORD_LOGIN_URL = HOST + "/password/login";
    public static final String PASSWORD_CHANGE_URL = HOST + "/password/change";
    public static final String PASSWORD_RESET_URL = HOST + "/password/set";
    public static final String PHONE_VERIFY_URL = HOST + "/bind/phone/code";
    public static final String PHONE_BIND_CHECK_URL = HOST + "/bind/phone/verify";
    public static final String PHONE_RESET_URL = HOST + "/bind/phone/change";
    public static final String PHONE_UNBIND_URL = HOST + "/bind/phone/unbind";
    public static final String EMAIL_CODE_URL = HOST + "/bind/email/code";
    public static final String EMAIL_VERIFY_URL = HOST + "/bind/email/verify";
    public static final String EMAIL_BIND_CHECK_URL = HOST + "/bind/email/check";
    public static final String EMAIL_BIND_URL = HOST + "/bind/email/change";
    public static final String EMAIL_CHANGE_URL = HOST + "/bind/email/phoneChange";
    public static final String MAIL_BIND_URL = HOST + "/bind/email/phoneBind";
    /**
     * EMAIL_CAPTCHA_URL points under /session and MAIL_BIND_URL under /bind/email, so find a URL
     * by its constant, not by guessing from the path.
     */
    public static final String EMAIL_CAPTCHA_URL = HOST + "/session/password";
    public static final String SESSION_CHECK_URL = HOST + "/session/check";
    public static final String SESSION_INFO_URL = HOST + "/session/info";
    public static final String USER_INFO_URL = HOST + "/user/info";
    public static final String ACCOUNT_INFO_URL = HOST + "/user/account";
    public static final String PROJECT_INFO_URL = HOST + "/user/project";
    public static final String UPLOAD_AVATAR_URL = HOST + "/user/avatar";
    public static final String LOGOUT_URL = HOST + "/user/logout";
    public static final String QR_INFO_URL = HOST + "/qr/info";
    public static final String QR_LOGIN_URL = HOST + "/qr/login";
    public static final String BIND_ACCOUNT_URL = HOST + "/user/bindAccount";
    public static final String THIRD_PARTY_LOGIN_URL = HOST + "/user/thirdParty";
    /**
     * APP_VERSION_URL and APP_VERSION_CHECK_URL differ only by the Check suffix, so picking the
     * wrong one still compiles and hits the other path.
     */
    public static final String APP_CHECK_URL = HOST + "/app/check";
    public static final String APP_VERSION_URL = HOST + "/app/version";
    public static final String APP_VERSION_CHECK_URL = HOST + "/app/versionCheck";
    public static final String SIGNED_JSON_URL = HOST + "/signed/login";
    public static final String SIGNED_JSON_PHONE_URL = HOST + "/signed/reg";
    public static final String SIGNED_DATA_URL = HOST + "/signed/data";
}
