/*
 * Holds the feedback feature's settings in one shared instance: credentials, server address, user,
 * location, title, page size, theme, contact entries, mode and an enabled flag. Callers get the
 * instance with getInstance, fill it through the setters and read the values back through the
 * getters. isConfigured reports ready only when both key and secret are non-empty. The class is
 * Serializable, but readResolve makes deserialization return the existing instance, so values read
 * from a stream are dropped.
 */
package com.welvalor.sdk;

import android.text.TextUtils;

import java.io.Serializable;

public class FeedbackConfig implements Serializable
{

    /**
     * Starts true and changes only through setEnabled.
     */
    private boolean               enabled        = true;
    /**
     * Initial value of pageSize, kept until setPageSize is called.
     */
    private static final int       DEFAULT_PAGE_SIZE = 3;
    /**
     * Initial value of theme, kept until setTheme is called.
     */
    private static final int DEFAULT_THEME = R.style.FeedbackBaseTheme;

    private String                appKey;
    private String                appSecret;
    private String                serverUrl;
    private String                userId;
    private String                userName;
    /**
     * Latitude and longitude are kept as text and are filled only by setLocation from doubles.
     */
    private String                latitude;
    private String                longitude;
    private String                address;
    /**
     * Starts at 0; setMode stores any int without a range check.
     */
    private int                   mode           = 0;

    private String title;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int theme = DEFAULT_THEME;

    private String customerId;

    private String qqNumber;
    private String wechatNumber;
    private String qqChatKey;

    /**
     * Private, so InstanceHolder is the only place an instance is created.
     */
    private FeedbackConfig()
    {
        // 设计为单例
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once even when several threads call at the same time.
     */
    private static class InstanceHolder
    {
        private static final FeedbackConfig instance = new FeedbackConfig();
    }

    public static FeedbackConfig getInstance()
    {
        // 使用内部类来实现单例模式
        return InstanceHolder.instance;
    }

    // 反序列化时仍返回单例
    private Object readResolve()
    {
        // Replaces the freshly deserialized object with the live instance, so field values read
        // from the stream are discarded.
        return getInstance();
    }

    /**
     * 设置反馈模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 是否已配置，AppKey、AppSecret不能为空
     */
    public boolean isConfigured()
    {
        // TextUtils.isEmpty treats both null and "" as missing, so either one makes this false; no
        // other field is checked.
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
    }

    /**
     * 设置凭据
     */
    public void setCredentials(String key, String secret)
    {
        // No validation; passing null or "" for either value makes isConfigured return false.
        appKey = key;
        appSecret = secret;
    }

    /**
     * 设置用户信息
     */
    public void setUser(String id, String name)
    {
        userId = id;
        userName = name;
    }

    /**
     * 设置服务器地址，可为空
     */
    public void setServerUrl(String url)
    {
        serverUrl = url;
    }

    /**
     * 设置地址信息，纬度、经度 将以该设置生成
     * @param address 地址显示
     * @param lat 纬度
     * @param lng 经度
     */
    public void setLocation(String address, double lat, double lng) {
        this.address = address;
        // String.valueOf uses Java's double formatting, so 31.2 becomes "31.2" while 0.00001
        // becomes "1.0E-5".
        this.latitude = String.valueOf(lat);
        this.longitude = String.valueOf(lng);
    }

    /**
     * 设置Theme（可选）
     * @param theme 可传自定义的style，也可使用默认:R.style.FeedbackBaseTheme
     */
    public void setTheme(int theme) {
        // Stored as given, with no check that the id refers to a style.
        this.theme = theme;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置每页显示大小
     * @param pageSize 每页显示大小
     */
    public void setPageSize(int pageSize) {
        // Stored as given; zero or negative values are not rejected here.
        this.pageSize = pageSize;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Sets the service contact (optional): the QQ and WeChat numbers shown on the feedback page,
     * and the argument of the QQ chat that tapping the QQ number opens. An empty value hides that
     * entry.
     */
    public void setContact(String qqNumber, String wechatNumber, String qqChatKey) {
        this.qqNumber = qqNumber;
        this.wechatNumber = wechatNumber;
        this.qqChatKey = qqChatKey;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public String getQqChatKey() {
        return qqChatKey;
    }

    /**
     * 获取AppKey
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * 获取AppSecret
     */
    public String getAppSecret()
    {
        return appSecret;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * 获取用户ID
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * 获取用户名
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * 获取服务器地址
     */
    public String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取PageSize
     */
    public int getPageSize() { return pageSize;}

    /**
     * 获取Theme
     */
    public int getTheme()
    {
        return theme;
    }

    /**
     * 获取地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 获取经度
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * 获取纬度
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * In this class the flag is read only by isEnabled.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
