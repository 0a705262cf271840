/*
 * Sends the four feedback requests (submit, list all, list own, upload image) through the SDK's
 * HttpClient, and every method follows the same sequence. Each first checks the FeedbackConfig
 * singleton. If it is not configured, the method reports an error through the callback and returns
 * null without any network call. Otherwise it builds a small JSON body, encodes it with the app
 * secret via AppUtil.xorEncodeBase64 into a post field, adds the common appid, platform and
 * sdk_version fields, and posts to its endpoint. The tag or stamp argument goes unchanged to both
 * the error callback and HttpClient, so responses can be matched to calls.
 */
package com.welvalor.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.util.AppUtil;
import com.welvalor.sdk.volley.client.Cancelable;
import com.welvalor.sdk.volley.client.HttpClient;
import com.welvalor.sdk.volley.client.RequestParams;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

import org.json.JSONObject;

/**
 * 反馈相关接口
 */
public class FeedbackApi {

    /**
     * Each endpoint constant is both the request target and the url argument of the not-configured
     * error callback.
     */
    private static final String URL_ADD = "http://service.example/feedback/add";
    private static final String URL_LIST = "http://service.example/feedback/list";
    private static final String URL_MY_LIST = "http://service.example/feedback/list/my";
    private static final String URL_UPLOAD_IMAGE = "http://service.example/feedback/uploadImage";

    /**
     * 提交反馈
     *
     * @param feedback 反馈内容
     * @param contact  联系方式
     * @param memo     备注
     * @param img_ids  图片id
     * @param from     来源
     * @param callback 回调函数
     */
    public static Cancelable submitFeedback(Context context, long tag, String feedback, String contact, String memo, String img_ids, String from, HttpClient.Callback callback) {

        // Stays null if building or encoding the JSON throws; the request is then still sent, just
        // without a post field.
        String post = null;

        FeedbackConfig sdkInfo = FeedbackConfig.getInstance();
        // A null return happens only on this branch, and callers must handle it; a non-null
        // callback gets onError with a null first argument and this method's tag.
        if (!sdkInfo.isConfigured()) {
            if (callback != null) {
                callback.onError(null, URL_ADD, tag);
            }
            return null;
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("mobileid", DeviceInfo.getMobileId(context));
                // Null text arguments (feedback, contact, memo, img_ids, from) are sent as empty
                // strings, so every key is always present in the body.
                object.put("feedback", (feedback == null) ? "" : feedback);
                object.put("ver", DeviceInfo.getVersionName(context));
                object.put("brand", DeviceInfo.getBrand());
                object.put("model", DeviceInfo.getModel());
                object.put("operator", DeviceInfo.getOperator(context));
                object.put("network", DeviceInfo.getNetwork(context));
                object.put("network_type", DeviceInfo.getNetworkType(context));
                object.put("sys", DeviceInfo.getSystemVersion());
                object.put("contact", (contact == null) ? "" : contact);
                object.put("memo", (memo == null) ? "" : memo);
                object.put("gps", DeviceInfo.getGps(context));
                object.put("gps_area", DeviceInfo.getGpsArea(context));
                object.put("img_ids", (img_ids == null) ? "" : img_ids);
                object.put("from", (from == null) ? "" : from);
                //post 的结构为json，并用 appSecret 加密
                post = AppUtil.xorEncodeBase64(object.toString(), sdkInfo.getAppSecret());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // appid carries the app key as is, while the secret is used only to encode the body.
            RequestParams params = new RequestParams();
            params.put("appid", sdkInfo.getAppKey());
            // 以下公共参数一般固定传递
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            // A null or empty post is left out rather than sent as an empty value.
            if (!TextUtils.isEmpty(post)) {
                params.put("post", post);
            }
            // The returned Cancelable comes straight from HttpClient and can be used to cancel
            // this request.
            return HttpClient.getInstance().post(URL_ADD, params, callback, tag);
        }
    }

    /**
     * Requests one page of all feedback; startIndex and size become the string fields startindex
     * and reqnum, so startIndex 20 with size 10 sends "startindex":"20" and "reqnum":"10".
     */
    public static Cancelable getFeedbackList(Context context, int startIndex, int size, long stamp, HttpClient.Callback callback) {
        String post = null;
        FeedbackConfig sdkInfo = FeedbackConfig.getInstance();
        if (!sdkInfo.isConfigured()) {
            if (callback != null) {
                callback.onError(null, URL_LIST, stamp);
            }
            return null;
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("reqnum", String.valueOf(size));
                object.put("startindex", String.valueOf(startIndex));
                object.put("mobileid", DeviceInfo.getMobileId(context));
                post = AppUtil.xorEncodeBase64(object.toString(), sdkInfo.getAppSecret());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            RequestParams params = new RequestParams();
            params.put("appid", sdkInfo.getAppKey());
            // 以下公共参数一般固定传递
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(post)) {
                params.put("post", post);
            }
            return HttpClient.getInstance().post(URL_LIST, params, callback, stamp);
        }
    }

    /**
     * Same body and flow as getFeedbackList, differing only in the endpoint, so the two should be
     * changed together.
     */
    public static Cancelable getMyFeedbackList(Context context, int startIndex, int size, long stamp, HttpClient.Callback callback) {
        String post = null;
        FeedbackConfig sdkInfo = FeedbackConfig.getInstance();
        if (!sdkInfo.isConfigured()) {
            if (callback != null) {
                callback.onError(null, URL_MY_LIST, stamp);
            }
            return null;
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("reqnum", String.valueOf(size));
                object.put("startindex", String.valueOf(startIndex));
                object.put("mobileid", DeviceInfo.getMobileId(context));
                post = AppUtil.xorEncodeBase64(object.toString(), sdkInfo.getAppSecret());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            RequestParams params = new RequestParams();
            params.put("appid", sdkInfo.getAppKey());
            // 以下公共参数一般固定传递
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(post)) {
                params.put("post", post);
            }
            return HttpClient.getInstance().post(URL_MY_LIST, params, callback, stamp);
        }
    }

    /**
     * Sends the file at filepath as the field big, with an encoded body holding only the mobile
     * id; filepath must be non-null, because new File(null) throws NullPointerException outside
     * the try block.
     */
    public static Cancelable uploadImage(Context context, String filepath, long stamp, HttpClient.Callback callback) {

        String post = null;
        FeedbackConfig sdkInfo = FeedbackConfig.getInstance();

        if (!sdkInfo.isConfigured()) {
            if (callback != null) {
                callback.onError(null, URL_UPLOAD_IMAGE, stamp);
            }
            return null;
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("mobileid", DeviceInfo.getMobileId(context));
                post = AppUtil.xorEncodeBase64(object.toString(), sdkInfo.getAppSecret());

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            RequestParams params = new RequestParams();
            params.put("appid", sdkInfo.getAppKey());
            // 以下公共参数一般固定传递
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            // Only a File object is created here; the path is not checked for existence before
            // posting.
            params.put("big", new File(filepath));
            if (!TextUtils.isEmpty(post)) {
                params.put("post", post);
            }
            return HttpClient.getInstance().post(URL_UPLOAD_IMAGE, params, callback, stamp);
        }
    }

}
