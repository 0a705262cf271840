/*
 * Holds the login SDK's process-wide state: a singleton from getInstance that carries appearance
 * values copied from a Builder, feature flags, and listeners that other classes read through its
 * getters. init must run first, because it stores the application context that setSessionListener,
 * setResultCallback, logout, openChangeAvatar, openPasswordSet and openSecurityCenter read.
 * applyBuilder can replace the appearance later. The open methods either start screens with
 * Intents or hand off to UserAccountUtils. release drops most listeners and the singleton, so the
 * next getInstance starts again from defaults.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.CommonLoginActivity;
import com.zendevan.activity.LeYuLoginAcitvity;
import com.zendevan.activity.LoginWithoutRegisterActivity;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.net.CertificateManager;
import com.zendevan.util.PreferenceUtils;

import java.io.InputStream;

/**
 * 用户中心SDK入口类
 *
 * 使用 Builder 模式进行配置
 */
public class UserSdk {

    /**
     * Created lazily by getInstance and cleared by release; it is a separate object from
     * defaultConfig.
     */
    private static UserSdk instance;

    /**
     * Assigned only through setDeviceId, so getDeviceId returns null until that setter is called.
     */
    private String deviceId;

    /**
     * Application context saved by init. Until init runs it is null, and openChangeAvatar would
     * then throw a NullPointerException when it dereferences it.
     */
    private Context appContext;
    private UserCenterListener userCenterListener;
    private AccountResultListener registerListener;
    private AccountResultListener loginListener;
    private AccountResultListener logoutListener;
    private CheckResultListener checkListener;
    private ResultCallback resultCallback;
    private ResultWithMessageListener resultWithMessageListener;
    private AuthListener authListener;
    private UserInfoCallback userInfoCallback;
    private LoadStatusListener loadStatusCallback;
    private AccountResultListener bindListener;

    /**
     * init reads debugMode when it writes the keep-alive preference, so call setDebugMode before
     * init for the value to take effect.
     */
    private boolean debugMode = false;
    private boolean keepLoggedIn = false;
    /**
     * enableSms starts true and the other flags start false; applyBuilder leaves all of them
     * unchanged.
     */
    private boolean enableSms = true;
    private boolean isForceLogin = false;
    private boolean isUnionEnabled = false;

    // UI 配置字段
    private int backgroundColor;
    private int pageBackgroundColor;
    private int buttonColor;
    private int textColor;
    private int hintColor;
    private Drawable backgroundDrawable;
    private Drawable buttonDrawable;

    // 颜色配置
    private int accentColor;
    private int buttonDisabledColor;
    private int linkColor;
    private int buttonPressColor;
    private int titleColor;
    private int inputBackgroundColor;
    private int dividerColor;
    private int maskColor;

    // 控制项
    private boolean showRegisterLink;
    private boolean showThirdPartyLogin;
    private boolean showForgotPassword;
    private boolean showAgreement;
    private boolean showQuickLogin;
    private boolean showSmsLogin;
    private boolean showPasswordLogin;

    /**
     * Built once when the class loads, from an untouched Builder, so it starts with the Builder
     * defaults. getInstance never returns it and builds its own instance instead.
     */
    public static UserSdk defaultConfig = new Builder().build();

    /**
     * Copies the 22 appearance and visibility values from the Builder. Listeners, flags, deviceId
     * and the context start unset on the new object.
     */
    private UserSdk(Builder builder) {
        backgroundColor = builder.backgroundColor;
        pageBackgroundColor = builder.pageBackgroundColor;
        buttonColor = builder.buttonColor;
        textColor = builder.textColor;
        hintColor = builder.hintColor;
        backgroundDrawable = builder.backgroundDrawable;
        buttonDrawable = builder.buttonDrawable;

        accentColor = builder.accentColor;
        buttonDisabledColor = builder.buttonDisabledColor;
        linkColor = builder.linkColor;
        buttonPressColor = builder.buttonPressColor;
        titleColor = builder.titleColor;
        inputBackgroundColor = builder.inputBackgroundColor;
        dividerColor = builder.dividerColor;
        maskColor = builder.maskColor;

        showRegisterLink = builder.showRegisterLink;
        showThirdPartyLogin = builder.showThirdPartyLogin;
        showForgotPassword = builder.showForgotPassword;
        showAgreement = builder.showAgreement;
        showQuickLogin = builder.showQuickLogin;
        showSmsLogin = builder.showSmsLogin;
        showPasswordLogin = builder.showPasswordLogin;
    }

    public UserCenterListener getUserCenterListener() {
        return userCenterListener;
    }

    /**
     * The first call, or the first call after release, builds a fresh default instance. That
     * instance has a null appContext, so init has to be called on it again.
     */
    public static UserSdk getInstance() {
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    /**
     * Nulls ten of the eleven callback fields, leaving userCenterListener in place, and drops the
     * singleton. This object keeps its appContext and appearance values for anyone still holding
     * it.
     */
    public void release() {
        loginListener = null;
        registerListener = null;
        checkListener = null;
        resultCallback = null;
        resultWithMessageListener = null;
        authListener = null;
        userInfoCallback = null;
        logoutListener = null;
        loadStatusCallback = null;
        bindListener = null;
        instance = null;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so either one fails the check. The
     * method keeps the application context rather than the context passed in.
     */
    public void init(Context context, String mid) throws NullPointerException {
        if (context == null || TextUtils.isEmpty(mid)) {
            throw new NullPointerException("UserSDK init failed,context or mid == null");
        }
        appContext = context.getApplicationContext();
        PreferenceUtils.setKeepAlive(context.getApplicationContext(), isDebugMode());
        // projectId is a static field on LoginConfig, so a second init overwrites it for every
        // reader of that class.
        LoginConfig.projectId = mid;
    }

    /**
     * Replaces only the same 22 values the constructor copies. Listeners, flags, deviceId and
     * appContext keep their current values, so this can safely be called after init.
     */
    public void applyBuilder(Builder builder) {
        backgroundColor = builder.backgroundColor;
        pageBackgroundColor = builder.pageBackgroundColor;
        buttonColor = builder.buttonColor;
        textColor = builder.textColor;
        hintColor = builder.hintColor;
        backgroundDrawable = builder.backgroundDrawable;
        buttonDrawable = builder.buttonDrawable;

        accentColor = builder.accentColor;
        buttonDisabledColor = builder.buttonDisabledColor;
        linkColor = builder.linkColor;
        buttonPressColor = builder.buttonPressColor;
        titleColor = builder.titleColor;
        inputBackgroundColor = builder.inputBackgroundColor;
        dividerColor = builder.dividerColor;
        maskColor = builder.maskColor;

        showRegisterLink = builder.showRegisterLink;
        showThirdPartyLogin = builder.showThirdPartyLogin;
        showForgotPassword = builder.showForgotPassword;
        showAgreement = builder.showAgreement;
        showQuickLogin = builder.showQuickLogin;
        showSmsLogin = builder.showSmsLogin;
        showPasswordLogin = builder.showPasswordLogin;
    }

    // Getter methods
    public int getBackgroundColor() { return backgroundColor; }
    public int getPageBackgroundColor() { return pageBackgroundColor; }
    public int getButtonColor() { return buttonColor; }
    public int getTextColor() { return textColor; }
    public int getHintColor() { return hintColor; }
    public Drawable getBackgroundDrawable() { return backgroundDrawable; }
    public Drawable getButtonDrawable() { return buttonDrawable; }
    public int getAccentColor() { return accentColor; }
    public int getButtonDisabledColor() { return buttonDisabledColor; }
    public int getLinkColor() { return linkColor; }
    public int getButtonPressColor() { return buttonPressColor; }
    public int getTitleColor() { return titleColor; }
    public int getInputBackgroundColor() { return inputBackgroundColor; }
    public int getDividerColor() { return dividerColor; }
    public int getMaskColor() { return maskColor; }
    public boolean isShowRegisterLink() { return showRegisterLink; }
    public boolean isShowThirdPartyLogin() { return showThirdPartyLogin; }
    public boolean isShowForgotPassword() { return showForgotPassword; }
    public boolean isShowAgreement() { return showAgreement; }
    public boolean isShowQuickLogin() { return showQuickLogin; }
    public boolean isShowSmsLogin() { return showSmsLogin; }
    public boolean isShowPasswordLogin() { return showPasswordLogin; }


    public boolean isDebugMode() { return debugMode; }
    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setLoginListener(AccountResultListener listener) { this.loginListener = listener; }
    public AccountResultListener getLoginListener() { return loginListener; }
    public void setRegisterListener(AccountResultListener listener) { this.registerListener = listener; }
    public AccountResultListener getRegisterListener() { return registerListener; }
    public CheckResultListener getRequestListener() { return checkListener; }
    public void setRequestListener(CheckResultListener listener) { this.checkListener = listener; }
    public boolean isForceLogin() { return isForceLogin; }
    public void setForceLogin(boolean forceLogin) { this.isForceLogin = forceLogin; }
    public ResultWithMessageListener getSessionListener() { return resultWithMessageListener; }
    /**
     * With a non-null listener it also asks UserAccountUtils to fetch a redirect URL using
     * appContext; passing null only clears the listener.
     */
    public void setSessionListener(ResultWithMessageListener listener) {
        this.resultWithMessageListener = listener;
        if (listener != null) {
            UserAccountUtils.fetchRedirectUrl(appContext);
        }
    }
    /**
     * Works like the one-argument form, but first stores the cookie in preferences under the key
     * "Cookie"; with a null listener the cookie is not stored.
     */
    public void setSessionListener(ResultWithMessageListener listener, String cookie) {
        this.resultWithMessageListener = listener;
        if (listener != null) {
            PreferenceUtils.putString(appContext, "Cookie", cookie);
            UserAccountUtils.fetchRedirectUrl(appContext);
        }
    }
    public ResultCallback getResultCallback() { return resultCallback; }
    /**
     * Unlike setSessionListener, this stores the cookie under "Cookie" even when callback is null.
     */
    public void setResultCallback(ResultCallback callback, String cookie) {
        this.resultCallback = callback;
        PreferenceUtils.putString(appContext, "Cookie", cookie);
    }
    public AuthListener getAuthListener() { return authListener; }
    public void setAuthListener(AuthListener listener) { this.authListener = listener; }
    public void setLogoutListener(AccountResultListener listener) { this.logoutListener = listener; }
    public AccountResultListener getLogoutListener() { return logoutListener; }
    public void setAccountCallback(LoadStatusListener callback) { this.loadStatusCallback = callback; }
    public LoadStatusListener getAccountCallback() { return loadStatusCallback; }
    public void setBindListener(AccountResultListener listener) { this.bindListener = listener; }
    public AccountResultListener getBindListener() { return bindListener; }
    public void setKeepLoggedIn(boolean keepLoggedIn) { this.keepLoggedIn = keepLoggedIn; }
    public boolean isKeepLoggedIn() { return keepLoggedIn; }
    public void setEnableSms(boolean enableSms) { this.enableSms = enableSms; }
    public boolean isEnableSms() { return enableSms; }

    /**
     * Delegates to UserAccountUtils.openLoginByPhone with the stored application context.
     */
    public void logout() {
        UserAccountUtils.openLoginByPhone(appContext);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity. The
     * licence URL extra is fixed here, whereas openCommonLogin takes it from the caller.
     */
    public void openLeYuLogin(Context context) {
        Intent intent = new Intent(context, LeYuLoginAcitvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_licence_url", "https://passport.sample.example/licence_m.html");
        context.startActivity(intent);
    }

    /**
     * requestCode is sent both as an extra and as the startActivityForResult code, so the result
     * comes back to this activity's onActivityResult. The licence extra is left out for a null or
     * empty URL, while the union flag is always sent.
     */
    public void openCommonLogin(Activity activity, String licenceUrl, boolean isSupportUnion, int requestCode) {
        Intent intent = new Intent(activity, CommonLoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        if (!TextUtils.isEmpty(licenceUrl)) {
            intent.putExtra("extra_licence_url", licenceUrl);
        }
        intent.putExtra("extra_has_union", isSupportUnion);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With CLEAR_TOP, if this screen is already in the task, the activities above it are closed;
     * the type extra is always 0.
     */
    public void openLoginWithoutRegister(Context context) {
        context.startActivity(new Intent(context, LoginWithoutRegisterActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", 0));
    }

    /**
     * 更换头像界面
     */
    public void openChangeAvatar() {
        // Starting an activity from the application context needs NEW_TASK, and init must have run
        // so that appContext is not null.
        appContext.startActivity(new Intent(appContext, ChangeAvatorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Makes the same call as openRegister, but passes 2 instead of 1.
     */
    public void openLogin(Activity activity) {
        UserAccountUtils.navigateAfterCheck(activity, 2);
    }

    public void openRegister(Activity activity) {
        UserAccountUtils.navigateAfterCheck(activity, 1);
    }

    public void openPasswordSet() {
        UserAccountUtils.navigateToPasswordSet(appContext);
    }

    /**
     * Only calls UserAccountUtils.clearCookie with the stored context; no Intent is built here.
     */
    public void openSecurityCenter() {
        UserAccountUtils.clearCookie(appContext);
    }

    /**
     * Calls UserAccountUtils.logout with the context the caller passes in, not with appContext.
     */
    public void openBindPhone(Context context) {
        UserAccountUtils.logout(context);
    }

    /**
     * A null context returns quietly; otherwise the application context is handed to
     * AccountSessionHelper.syncCookie.
     */
    public void clearCache(Context context) {
        if (context == null) return;
        AccountSessionHelper.syncCookie(context.getApplicationContext());
    }

    /**
     * Passes name, avatar and info to AccountSessionHelper.register with the application context;
     * a null context is ignored.
     */
    public void saveUserInfo(Context context, String name, String avatar, String info) {
        if (context == null) return;
        AccountSessionHelper.register(context.getApplicationContext(), name, avatar, info);
    }

    /**
     * Sends an in-app broadcast (LocalBroadcastManager), so other apps can neither receive nor
     * fake it. Receivers must register for this action string with LocalBroadcastManager.
     */
    public void sendLoginSuccessBroadcast(Context context) {
        // Receivers match only on the action string, because the intent carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.usercenter.loginsuccess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Checks whether the dialog is showing, then delegates. UiHelper.dismissLoading repeats the
     * check and also catches exceptions.
     */
    public void syncLoginState() {
        if (LoadingDialogHelper.isLoadingShowing()) {
            UiHelper.dismissLoading();
        }
    }

    public void setUnionEnabled(boolean enabled) { this.isUnionEnabled = enabled; }
    public boolean isUnionEnabled() { return isUnionEnabled; }
    /**
     * Writes into the static LoginConfig.cachedUnionPassId rather than this instance, so the value
     * survives release.
     */
    public void setChannel(String unionPassId) { LoginConfig.cachedUnionPassId = unionPassId; }
    /**
     * Varargs form for plain certificates; it forwards them with no BKS file and no password.
     */
    public void setSslCertificates(InputStream... certificates) {
        setSslCertificates(certificates, null, null);
    }
    public void setSslCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        // Hands the streams to the CertificateManager singleton, so the setting belongs to that
        // shared object and not to this UserSdk.
        CertificateManager.getInstance().setCertificates(certificates, bksFile, password);
    }
    /**
     * Static on LoginConfig, like projectId and cachedUnionPassId, so release does not reset it.
     */
    public void setClientId(String clientId) { LoginConfig.clientId = clientId; }
    /**
     * Changes only buttonColor on this instance; a later applyBuilder overwrites it with the
     * Builder's value.
     */
    public void setButtonColor(int color) { this.buttonColor = color; }
    public Context getContext() { return appContext; }
    public String getDeviceId() { return deviceId; }
    public UserInfoCallback getUserInfoListener() { return userInfoCallback; }
    public void setUserInfoListener(UserInfoCallback listener) { this.userInfoCallback = listener; }
    public void setUserCenterListener(UserCenterListener listener) { this.userCenterListener = listener; }

    /**
     * Each setter returns the Builder for chaining, and build copies the current values. One
     * Builder can therefore produce several instances or be passed to applyBuilder later without
     * sharing state through primitive fields.
     */
    public static class Builder {
        /**
         * Color.rgb gives fully opaque colours; these defaults are what getInstance and
         * defaultConfig start with.
         */
        private int backgroundColor = Color.rgb(255, 255, 255);
        private int pageBackgroundColor = Color.rgb(245, 245, 245);
        private int buttonColor = Color.rgb(48, 151, 253);
        /**
         * Both drawables default to null, and nothing in this class substitutes a colour when they
         * stay unset.
         */
        private Drawable backgroundDrawable;
        private Drawable buttonDrawable;
        private int textColor = Color.rgb(84, 84, 84);
        private int hintColor = Color.rgb(175, 175, 175);
        private int accentColor = Color.rgb(27, 157, 255);
        private int buttonDisabledColor = Color.rgb(116, 193, 252);
        private int linkColor = Color.rgb(27, 157, 255);
        private int buttonPressColor = Color.rgb(42, 149, 230);
        private int titleColor = Color.rgb(51, 51, 51);
        private int inputBackgroundColor = Color.rgb(255, 255, 255);
        private int dividerColor = Color.rgb(237, 237, 237);
        /**
         * Alpha 102 of 255 makes this black 40 percent opaque (102 / 255 = 0.4).
         */
        private int maskColor = Color.argb(102, 0, 0, 0);
        private boolean showRegisterLink = true;
        private boolean showThirdPartyLogin = true;
        private boolean showForgotPassword = true;
        private boolean showAgreement = true;
        private boolean showQuickLogin = true;
        private boolean showSmsLogin = true;
        private boolean showPasswordLogin = true;

        /**
         * Each call creates a new UserSdk; it does not replace the singleton that getInstance
         * returns.
         */
        public UserSdk build() {
            return new UserSdk(this);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setShowRegisterLink(boolean showRegisterLink) {
            this.showRegisterLink = showRegisterLink;
            return this;
        }

        public Builder setShowThirdPartyLogin(boolean showThirdPartyLogin) {
            this.showThirdPartyLogin = showThirdPartyLogin;
            return this;
        }

        public Builder setShowForgotPassword(boolean showForgotPassword) {
            this.showForgotPassword = showForgotPassword;
            return this;
        }

        public Builder setShowAgreement(boolean showAgreement) {
            this.showAgreement = showAgreement;
            return this;
        }

        public Builder setShowQuickLogin(boolean showQuickLogin) {
            this.showQuickLogin = showQuickLogin;
            return this;
        }

        public Builder setShowSmsLogin(boolean showSmsLogin) {
            this.showSmsLogin = showSmsLogin;
            return this;
        }

        public Builder setShowPasswordLogin(boolean showPasswordLogin) {
            this.showPasswordLogin = showPasswordLogin;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setButtonDrawable(Drawable buttonDrawable) {
            this.buttonDrawable = buttonDrawable;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setHintColor(int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        public Builder setButtonColor(int buttonColor) {
            this.buttonColor = buttonColor;
            return this;
        }

        public Builder setPageBackgroundColor(int pageBackgroundColor) {
            this.pageBackgroundColor = pageBackgroundColor;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setButtonDisabledColor(int buttonDisabledColor) {
            this.buttonDisabledColor = buttonDisabledColor;
            return this;
        }

        public Builder setLinkColor(int linkColor) {
            this.linkColor = linkColor;
            return this;
        }

        public Builder setButtonPressColor(int buttonPressColor) {
            this.buttonPressColor = buttonPressColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setInputBackgroundColor(int inputBackgroundColor) {
            this.inputBackgroundColor = inputBackgroundColor;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }
    }
}
