/*
 * Static helpers built around the session cookie stored in preferences under "Cookie". Each
 * network helper reads that cookie when it is called, builds a request through UserCenterApi, and
 * enqueues it with a callback. The callback reports to listeners held by the UserSdk singleton,
 * shows toasts, and closes the UiHelper loading dialog. submitAndNotify refreshes the user info
 * after a login, register, logout or bind step. navigateAfterCheck and navigateToPasswordSet pick
 * the next account screen from the user info or from the cookie. clearCookie and logout reset the
 * cookie to an empty string, after which the helpers that check for an empty cookie send nothing.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.activity.BindEmailActivity;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.CommonLoginActivity;
import com.zendevan.activity.ModifyBindedEmailActivity;
import com.zendevan.activity.ModifyBindedPhoneActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.activity.SetPassWordActivity;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.callback.SessionCallback;
import com.zendevan.callback.StatusCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

import org.json.JSONObject;

/**
 * Holds no instance state: every call reads the cookie fresh from preferences, so a cookie written
 * between calls is picked up by the next call.
 */
public class UserAccountUtils {

    /**
     * Selects the UserSdk listener that submitAndNotify reports to: TYPE_LOGIN the login listener,
     * TYPE_REGISTER the register listener, TYPE_LOGOUT the logout listener, TYPE_BIND the bind
     * listener. Any other value turns every callback into a no-op.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;

    public static final int TYPE_LOGOUT = 3;

    public static final int TYPE_BIND = 4;

    /**
     * Re-fetches the user info with the stored cookie and reports the outcome to the listener
     * chosen by type. message is toasted only on success, and never for TYPE_REGISTER. When
     * requestUserInfo returns null, nothing is reported at all, so callers must not wait on a
     * reply.
     */
    public static void submitAndNotify(final Context context, final int type, final String message) {

        // Captured by the callback below, so the listener receives the same cookie that was sent,
        // even if preferences change before the reply.
        final String cookie = PreferenceUtils.getString(context, "Cookie");

        BaseRequest request = UserCenterApi.getInstance().requestUserInfo(cookie);
        if (null != request) {
            // The outcome arrives in exactly one of the onSuccess, onFailure or onError overrides
            // below, and each of them switches on the captured type.
            request.enqueueFluent(new StatusCallback() {

                @Override
                public void onSuccess(UserInfo response) {
                    // The superclass handler runs first, before any toast or listener call.
                    super.onSuccess(response);
                    // Every listener is null-checked because UserSdk may hold none. Where a case
                    // has the dismiss and broadcast, they run only when union mode is off.
                    switch (type) {
                        // The toast comes before the listener check, so it appears even when no
                        // login listener is registered.
                        case TYPE_LOGIN:
                            ToastUtils.showLong(message);
                            if (UserSdk.getInstance().getLoginListener() != null) {
                                UserSdk.getInstance().getLoginListener().onResult(true, response, cookie);
                            }

                            // With union mode on, the loading dialog is left open and no broadcast
                            // is sent from here.
                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                                UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                            }
                            break;
                        // On success, register shows no toast and touches neither the loading
                        // dialog nor the broadcast, even with union mode off. The failure paths
                        // below differ: there, register does dismiss the dialog.
                        case TYPE_REGISTER:
                            if (UserSdk.getInstance().getRegisterListener() != null) {
                                UserSdk.getInstance().getRegisterListener().onResult(true, response, cookie);
                            }
                            break;
                        case TYPE_LOGOUT:
                            ToastUtils.showLong(message);
                            if (UserSdk.getInstance().getLogoutListener() != null) {
                                UserSdk.getInstance().getLogoutListener().onResult(true, response, cookie);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                                UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                            }
                            break;
                        case TYPE_BIND:
                            ToastUtils.showLong(message);
                            if (UserSdk.getInstance().getBindListener() != null) {
                                UserSdk.getInstance().getBindListener().onResult(true, response, cookie);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                                UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                            }
                            break;
                    }

                }

                // Failure paths pass null for both user info and cookie. dismissLoading still
                // runs, but sendLoginSuccessBroadcast is only ever sent from onSuccess.
                @Override
                public void onFailure(UserInfo response) {
                    super.onFailure(response);
                    switch (type) {
                        case TYPE_LOGIN:
                            // Failures toast the request_exception string through showToastRes
                            // instead of the message argument. That toast appears only if UserSdk
                            // holds a context.
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getLoginListener() != null) {
                                UserSdk.getInstance().getLoginListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        // Register failure shows no toast but still dismisses the loading dialog
                        // when union mode is off.
                        case TYPE_REGISTER:
                            if (UserSdk.getInstance().getRegisterListener() != null) {
                                UserSdk.getInstance().getRegisterListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        case TYPE_LOGOUT:
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getLogoutListener() != null) {
                                UserSdk.getInstance().getLogoutListener().onResult(true, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        case TYPE_BIND:
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getBindListener() != null) {
                                UserSdk.getInstance().getBindListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                    }
                }

                @Override
                public void onError(Exception error) {
                    super.onError(error);
                    // Matches onFailure case for case, so listeners cannot tell a transport
                    // exception from a rejected reply.
                    switch (type) {
                        case TYPE_LOGIN:
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getLoginListener() != null) {
                                UserSdk.getInstance().getLoginListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        case TYPE_REGISTER:
                            if (UserSdk.getInstance().getRegisterListener() != null) {
                                UserSdk.getInstance().getRegisterListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        case TYPE_LOGOUT:
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getLogoutListener() != null) {
                                UserSdk.getInstance().getLogoutListener().onResult(true, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                        case TYPE_BIND:
                            showToastRes(R.string.request_exception);
                            if (UserSdk.getInstance().getBindListener() != null) {
                                UserSdk.getInstance().getBindListener().onResult(false, null, null);
                            }

                            if (!UserSdk.getInstance().isUnionEnabled()) {
                                UiHelper.dismissLoading();
                            }
                            break;
                    }
                }
            });
        }

    }

    /**
     * Opens the email or phone binding screen, choosing the modify screen when that item is
     * already bound. type 1 means email; every other value means phone. Nothing opens
     * if requestUserInfo returns null.
     */
    public static void navigateAfterCheck(final Activity activity, final int type) {
        // The cookie is sent even when empty; the method makes no check here.
        final String cookie = PreferenceUtils.getString(activity, "Cookie");

        BaseRequest request = UserCenterApi.getInstance().requestUserInfo(cookie);
        if (null != request) {
            // Only onSuccess is overridden, so on failure or error no screen is opened by this
            // code.
            request.enqueueFluent(new LoginRequestCallback(activity, activity.getResources().getString(R.string.loading_now)) {

                @Override
                public void onSuccess(ApiResponse response) {
                    super.onSuccess(response);
                    // Stays null when the reply or its data is empty, or when parsing throws. The
                    // checks below then treat the item as unbound and open a bind screen.
                    UserInfo userInfo = null;
                    if (null != response && !TextUtils.isEmpty(response.data)) {
                        try {
                            userInfo = UserInfo.fromJson(response.data);
                            // A null parse result is replaced with an empty UserInfo, so code and
                            // msg can still be attached. An empty UserInfo then decides the branch
                            // below through its own isEmailVerified or hasAnyPhone.
                            if (null == userInfo) {
                                userInfo = new UserInfo();
                            }
                            userInfo.code = response.code;
                            userInfo.msg = response.msg;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent;
                    // Example: type 1 with a verified email opens ModifyBindedEmailActivity
                    // carrying the whole UserInfo. Type 2 with no phone on record opens
                    // BindPhoneActivity with bindType 1.
                    if (type == 1) {
                        if (userInfo != null && userInfo.isEmailVerified()) {
                            intent = new Intent(activity, ModifyBindedEmailActivity.class);
                            intent.putExtra("userInfo", userInfo);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            intent = new Intent(activity, BindEmailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        if (userInfo != null && userInfo.hasAnyPhone()) {
                            intent = new Intent(activity, ModifyBindedPhoneActivity.class);
                            // Only the phone string is passed to the modify screen, unlike the
                            // email path, which passes the whole UserInfo.
                            intent.putExtra("phone", userInfo.getPhone());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            intent = new Intent(activity, BindPhoneActivity.class);
                            intent.putExtra("bindType", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the first-time password screen or the change-password screen from the stored cookie.
     * Nothing opens when the cookie is empty or lacks "m=" followed later by "&t=".
     */
    public static void navigateToPasswordSet(final Context context) {
        String cookie = PreferenceUtils.getString(context, "Cookie");
        // Requiring "&t=" at or after the end of "m=" keeps substring's start index from passing
        // its end index. Only the first occurrence of each marker is compared. Example: "m=&t=5"
        // gives an empty m, which is not "300", so ModifyPasswordActivity opens.
        if (!TextUtils.isEmpty(cookie) && cookie.length() >= 2
                && cookie.indexOf("m=") >= 0 && cookie.indexOf("&t=") >= cookie.indexOf("m=") + 2) {
            // the value between "m=" and "&t=" is 300 when no password has been set yet
            String m = cookie.substring(cookie.indexOf("m=") + 2, cookie.indexOf("&t="));
            // Example: for "a=1&m=300&t=9", m is "300" and SetPassWordActivity opens. Any other
            // value, e.g. "200", opens ModifyPasswordActivity.
            if ("300".equals(m)) {
                context.startActivity(new Intent(context, SetPassWordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                context.startActivity(new Intent(context, ModifyPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }

    /**
     * Writes an empty string rather than removing the key, so later reads get "" and the isEmpty
     * checks in this class treat the session as absent.
     */
    public static void clearCookie(Context context) {
        PreferenceUtils.putString(context, "Cookie", "");
    }

    /**
     * Same effect as clearCookie: no server request is made and no listener is notified.
     */
    public static void logout(Context context) {
        PreferenceUtils.putString(context, "Cookie", "");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
     * screen.
     */
    public static void openLoginByPhone(Context context) {
        context.startActivity(new Intent(context, CommonLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Package-private entry point to showToast. It uses the context held by UserSdk, not a
     * caller's context.
     */
    static void showToastRes(int resId) {
        showToast(resId);
    }

    /**
     * Does nothing when UserSdk holds no context, so failure toasts can be silently skipped.
     */
    private static void showToast(int resource) {
        Context context = UserSdk.getInstance().getContext();
        if (context != null) {
            ToastUtils.showLong(context.getString(resource));
        }

    }

    /**
     * Requests the QR info and passes its "url" field to the session listener. No request is made
     * when the cookie is empty. onError is not overridden here, so on a transport error the
     * listener gets no call; data that is missing or not JSON reports false with "".
     */
    public static void fetchRedirectUrl(final Context context) {
        final String cookie = PreferenceUtils.getString(context, "Cookie");

        if (!TextUtils.isEmpty(cookie)) {
            BaseRequest request = UserCenterApi.getInstance().requestQrInfo(cookie);
            if (null != request) {
                request.enqueueFluent(new SessionCallback() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        super.onSuccess(response);
                        try {
                            // optString yields "" when "url" is absent, which the empty check
                            // below reports as false.
                            String url = new JSONObject(response.data).optString("url");
                            if (TextUtils.isEmpty(url)) {
                                if (UserSdk.getInstance().getSessionListener() != null) {
                                    UserSdk.getInstance().getSessionListener().onResult(false, "");
                                }
                            } else {
                                if (UserSdk.getInstance().getSessionListener() != null) {
                                    UserSdk.getInstance().getSessionListener().onResult(true, url);
                                }
                            }
                        } catch (Exception e) {
                            if (UserSdk.getInstance().getSessionListener() != null) {
                                UserSdk.getInstance().getSessionListener().onResult(false, "");
                            }
                        }
                    }

                    // A rejected reply reports false with "", the same as a missing url, so the
                    // listener cannot tell the two apart.
                    @Override
                    public void onFailure(ApiResponse response) {
                        super.onFailure(response);
                        if (UserSdk.getInstance().getSessionListener() != null) {
                            UserSdk.getInstance().getSessionListener().onResult(false, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * ownerContext must be an Activity, because it is cast for UiHelper.showLoading; any other Context
     * throws ClassCastException. Every outcome, including failure, runs dismissLoading and sends
     * the login broadcast.
     */
    public static void uploadAvatar(Context ownerContext, String path) {

        final String cookie = PreferenceUtils.getString(ownerContext, "Cookie");

        if (!TextUtils.isEmpty(cookie)) {

            // path is passed straight to UserCenterApi; this method does not check that the file
            // exists.
            BaseRequest request = UserCenterApi.getInstance().uploadAvatar(cookie, path);
            if (null != request) {
                // The dialog is shown only after a request exists, so an empty cookie or a null
                // request leaves no dialog to dismiss.
                UiHelper.showLoading((Activity) ownerContext, "正在上传中");
                // The callbacks send the broadcast through the application context, not the
                // activity that started the upload.
                final Context context = ownerContext.getApplicationContext();
                request.enqueueFluent(new SessionCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        super.onSuccess(response);
                        if (UserSdk.getInstance().getResultCallback() != null) {
                            // The result callback receives the server's msg on both success and
                            // failure.
                            UserSdk.getInstance().getResultCallback().onResult(true, response.msg);
                        }
                        ToastUtils.showLong("上传头像成功");
                        UiHelper.dismissLoading();
                        UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                    }

                    @Override
                    public void onFailure(ApiResponse response) {
                        super.onFailure(response);
                        if (UserSdk.getInstance().getResultCallback() != null) {
                            UserSdk.getInstance().getResultCallback().onResult(false, response.msg);
                        }
                        // The server msg is toasted as it arrives; the success path uses a fixed
                        // text instead.
                        ToastUtils.showLong(response.msg);
                        UiHelper.dismissLoading();
                        UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                    }

                    @Override
                    public void onError(Exception error) {
                        super.onError(error);
                        if (UserSdk.getInstance().getResultCallback() != null) {
                            // An exception reports an empty message and shows no toast.
                            UserSdk.getInstance().getResultCallback().onResult(false, "");
                        }
                        UiHelper.dismissLoading();
                        UserSdk.getInstance().sendLoginSuccessBroadcast(context);
                    }
                });
            }
        }
    }

}
