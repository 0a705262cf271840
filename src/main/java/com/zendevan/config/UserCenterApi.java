/*
 * Builds the HTTP requests for an account service: captcha images, SMS and email codes, logins,
 * phone and email binding, password and profile changes, and app and session checks. Callers get
 * the shared instance from getInstance and call init once to store the application context and the
 * request timeout. After that they call a request method and run the BaseRequest it returns. Many
 * request methods first validate their arguments when AccountConfig.checkParams is set; on the
 * first failure they show a toast and return null, so callers must treat null as "nothing to
 * send". The session cookie travels as a Cookie header: some methods add it only when it is
 * non-empty, others add it unconditionally.
 */
package com.zendevan.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zendevan.StringChecks;
import com.zendevan.config.net.ApiConfig;
import com.zendevan.config.net.CertificateManager;
import com.zendevan.config.net.RequestParams;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.AesCrypto;
import com.zendevan.util.BitmapUtils;
import com.zendevan.util.PasswordUtils;
import com.zendevan.util.SignUtils;
import com.zendevan.util.CryptoUtils;
import com.zendevan.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Holds no per-request state apart from the stored Context. Each request method builds a fresh
 * BaseRequest from its arguments and an ApiConfig URL, so calls do not affect one another.
 */
public class UserCenterApi {
    /**
     * Created lazily under the lock by getInstance. Since the constructor is private, this is the
     * only instance.
     */
    private static UserCenterApi instance;
    /**
     * Guards the lazy creation in getInstance, so two threads calling it at once cannot both see
     * null and create two instances.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Set only by init, to the application context. It stays null until init runs.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserCenterApi() {
    }

    /**
     * Takes the lock on every call, not only the first, so the null check and the assignment act
     * as one step. The finally block releases the lock even if construction throws.
     */
    public static UserCenterApi getInstance() {
        try {
            lock.lock();
            if (instance == null) {
                instance = new UserCenterApi();
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 校验手机号与图片验证码后构建短信验证码请求
     */
    private BaseRequest buildImageCodeRequest(String url, String cookie, String projectId, String phone, String imageCode, boolean needImageCode) {
        // Validation runs only when AccountConfig.checkParams is set. Each failed check has
        // already shown its toast, and the method returns null so the caller sends nothing. The
        // order is: phone empty, phone format, image code (when needed), cookie (when needed),
        // then projectId.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            // The image code is checked only when needImageCode is true. It must then be non-empty
            // and pass PasswordUtils.checkAlphanumeric.
            if (needImageCode) {
                if (PasswordUtils.checkEmptyWithToast(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                        || !PasswordUtils.checkAlphanumeric(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u5408\u6cd5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!"))
                    return null;
            }
            // A cookie is required only together with an image code. With needImageCode false, an
            // empty cookie passes and the request goes out without a Cookie header.
            if (needImageCode && PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u7801!"))
                return null;
            if (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
        }
        // imageCode goes into the params even when needImageCode is false, in which case it may be
        // empty or null.
        Map<String, String> params = RequestParams.imageCodeParams(projectId, phone, imageCode);
        BaseRequest request;
        // The two builder chains differ only in the Cookie header: an empty cookie is left out
        // rather than sent as an empty header value.
        if (PasswordUtils.isEmpty(cookie)) {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(url)
                    .setParams(params)
                    .buildPost();
        } else {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(url)
                    .addHeader("Cookie", cookie)
                    .setParams(params)
                    .buildPost();
        }
        return request;
    }

    /**
     * 获取图形验证码
     */
    public final BaseRequest loadImageCaptcha(String cookie, ImageView iv, int error) {
        // No argument checks here. buildImage is used so the builder works with the ImageView iv
        // and with error as the id given through setErrorResId. The Cookie header is added only
        // when the cookie is non-empty.
        if (PasswordUtils.isEmpty(cookie)) {
            return new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.IMAGE_CAPTCHA_URL)
                    .setImageView(iv)
                    .setErrorResId(error)
                    .buildImage();
        } else {
            return new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.IMAGE_CAPTCHA_URL)
                    .addHeader("Cookie", cookie)
                    .setImageView(iv)
                    .setErrorResId(error)
                    .buildImage();
        }
    }

    /**
     * 绑定已存在账号
     */
    public final BaseRequest requestBindAccount(String phpSessionId, String code) {
        // No validation, even with AccountConfig.checkParams set, and no Cookie header. Both
        // values travel only as params.
        Map<String, String> params = RequestParams.bindAccountParams(phpSessionId, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.BIND_ACCOUNT_URL)
                .setParams(params)
                .buildPost();
    }

    /**
     * Shares buildImageCodeRequest with requestLoginWithCaptcha and requestCaptchaReset. Only the
     * URL differs, so all three apply the same checks and return null in the same cases.
     */
    public final BaseRequest requestCaptchaLogin(String cookie, String projectId, String phone, String imageCode, boolean needImageCode) {
        return buildImageCodeRequest(ApiConfig.CAPTCHA_LOGIN_URL, cookie, projectId, phone, imageCode, needImageCode);
    }

    /**
     * 校验短信验证码
     */
    public final BaseRequest requestCodeVerify(String cookie, String projectId, String code) {
        // All three values are required. Unlike in buildImageCodeRequest, the cookie is mandatory
        // here because it is always added as a header.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.codeVerifyParams(projectId, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.CODE_VERIFY_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 短信登录
     */
    public final BaseRequest requestSmsLogin(String projectId, String phone, String verifyCode) {
        // The phone is checked for emptiness and format before the SMS code and projectId. The
        // first failing check shows its toast and returns null.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(verifyCode, " \u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }

        // No Cookie header: the projectId, phone and code in the params are all this login sends.
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.SMS_LOGIN_URL)
                .setParams(RequestParams.smsLoginParams(projectId, phone, verifyCode))
                .buildPost();
    }

    /**
     * 获取用户信息
     */
    public final BaseRequest requestUserInfo(String cookie) {
        // Only the cookie is checked; the request carries no params.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        // Built with build() rather than buildPost(), unlike most methods here.
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.USER_INFO_URL)
                .addHeader("Cookie", cookie)
                .build();
    }

    public final BaseRequest requestProjectInfo(String cookie, String projectId) {
        // projectId is checked before the cookie, so when both are empty only the projectId toast
        // appears.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(projectId, "\u8bf7\u8f93\u5165\u9879\u76ee\u6807\u8bc6!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.projectInfoParams(projectId);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PROJECT_INFO_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 上传头像
     */
    public final BaseRequest uploadAvatar(String cookie, String path) {
        // All file checks below sit inside the checkParams block. With it off, path goes straight
        // into a File and no existence, decode or size check runs.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u767b\u5f55")
                    || PasswordUtils.checkEmptyWithToast(path, "\u5934\u50cf\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a"))
                return null;
            File file = new File(path);
            if (file == null || !file.exists()) {
                ToastUtils.showLong("\u5934\u50cf\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6");
                return null;
            }
            // Decoding the file serves two purposes. A null result means the file cannot be
            // decoded as an image, and a decoded Bitmap is the source of the size measured next.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                ToastUtils.showLong("\u5934\u50cf\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6");
                return null;
            }
            // The measured value is divided by 1024 with integer division before comparing to 500.
            // For example, 513023 gives 500 and passes, while 513024 gives 501 and is rejected.
            long size = BitmapUtils.getBitmapSize(bitmap);
            // 头像不超过 500KB
            if (size / 1024L > 500L) {
                ToastUtils.showLong("\u56fe\u7247\u592a\u5927\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20");
                return null;
            }
            // The decoded Bitmap was needed only for the checks, so it is recycled here. The
            // request uploads the file at path, not this bitmap.
            bitmap.recycle();
        }
        // The File is built outside the checks, so the request is created whether or not
        // checkParams is set.
        File file = new File(path);
        // Content-Type is set explicitly to multipart/form-data, and the file is attached through
        // setFile rather than as a param.
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.UPLOAD_AVATAR_URL)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("Cookie", cookie)
                .setFile(file)
                .buildPost();
    }

    /**
     * Logs in (or registers) the user of a third-party account: name, avatar and info; the reply's
     * data carries the login cookie (SessionCallback, as the other logins).
     */
    public final BaseRequest requestThirdPartyLogin(String name, String avatar, String info) {
        // No checks at all: name, avatar and info go to thirdPartyLoginParams as given, and no
        // Cookie header is added.
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.THIRD_PARTY_LOGIN_URL)
                .setParams(RequestParams.thirdPartyLoginParams(name, avatar, info))
                .buildPost();
    }

    public final BaseRequest requestQrInfo(String cookie) {
        // The cookie is the only input. The POST carries no params, just the Cookie header.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u767b\u5f55"))
                return null;
        }

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.QR_INFO_URL)
                .addHeader("Cookie", cookie)
                .buildPost();
    }

    /**
     * 初始化，超时时间不大于 0 时使用默认值
     */
    public final void init(Context context, long timeout, boolean debug) {
        // Stores the application context rather than the one passed in, so the singleton does not
        // hold on to a shorter-lived context. A null context throws here when
        // getApplicationContext is called.
        this.context = context.getApplicationContext();
        // Non-positive timeouts select the default: 0 or -5 both use LoginConfig.timeoutMillis,
        // while 20000 stays 20000.
        long requestTimeout = timeout <= 0L ? LoginConfig.timeoutMillis : timeout;
        // The debug flag is written to AccountConfig, a global, not kept on this instance.
        AccountConfig.debug = debug;
        // The value (milliseconds, as LoginConfig.timeoutMillis) goes to the shared request config,
        // so it applies to every request made afterwards.
        CertificateManager.getInstance().getRequestConfig().setTimeout(requestTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * 取消网络请求
     */
    public final void cancelRequests(String tag) {
        // Cancels the requests tagged with tag (BaseRequest.setTag), as BaseRequest.cancel does.
        if (!TextUtils.isEmpty(tag)) {
            // A null or empty tag is ignored, so CertificateManager is never asked to cancel it.
            CertificateManager.getInstance().cancelTag(tag);
        }
    }

    public void setCertificates(InputStream... certificates) {
        // Varargs convenience that forwards with a null BKS file and a null password.
        setCertificates(certificates, null, null);
    }

    /**
     * bksFile and password are passed through unchanged; how they are used is up to
     * CertificateManager.setCertificates.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        CertificateManager.getInstance().setCertificates(certificates, bksFile, password);
    }

    /**
     * Returns null until init has been called.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns a constant string; it does not depend on init, the stored context or any argument.
     */
    public final String getFindPasswordUrl() {
        return "http://login.usercenter.example/find";
    }

    public final BaseRequest requestDeviceInfo(String mid, String cookie) {
        // An empty mid returns null silently, with no toast. This check runs whether or not
        // AccountConfig.checkParams is set.
        if (TextUtils.isEmpty(mid)) {
            return null;
        }

        BaseRequest request = null;
        // mid is the only param. The request goes out via build(), with a Cookie header only when
        // the cookie is non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        if (TextUtils.isEmpty(cookie)) {
            request = new BaseRequest.RequestBuilder()
                    .setParams(params)
                    .setUrl(ApiConfig.IMAGE_CAPTCHA_URL)
                    .build();
        } else {
            request = new BaseRequest.RequestBuilder()
                    .setParams(params)
                    .setUrl(ApiConfig.IMAGE_CAPTCHA_URL)
                    .addHeader("Cookie", cookie)
                    .build();
        }
        return request;
    }

    public final BaseRequest requestPhoneReset(String cookie, String projectId, String phone, String code) {
        // Checks run in this order: phone, phone format, code, projectId, cookie. The cookie is
        // mandatory since it is always sent as a header.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }
        Map<String, String> params = RequestParams.phoneResetParams(projectId, phone, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PHONE_RESET_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 手机号短信验证码登录
     */
    public final BaseRequest requestPhoneLogin(String cookie, String projectId, String phone, String code) {
        // Only phone and code are checked. projectId passes through to phoneLoginParams unchecked.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }
        BaseRequest request;
        Map<String, String> params = RequestParams.phoneLoginParams(projectId, phone, code);
        // The cookie is optional here: an empty one means no Cookie header.
        if (TextUtils.isEmpty(cookie)) {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PHONE_LOGIN_URL)
                    .setParams(params)
                    .buildPost();
        } else {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PHONE_LOGIN_URL)
                    .addHeader("Cookie", cookie)
                    .setParams(params)
                    .buildPost();
        }
        return request;
    }

    public final BaseRequest requestEmailChange(String cookie, String projectId, String phone, String code) {
        // Validates phone and SMS code the same way requestPhoneReset does, then builds
        // emailChangeParams from projectId, phone and code. The cookie is required and always
        // sent.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.emailChangeParams(projectId, phone, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_CHANGE_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestMailBind(String cookie, String projectId, String phone, String code) {
        // Same checks as requestEmailChange. The values go to mailBindParams, and the URL is
        // MAIL_BIND_URL.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }
        Map<String, String> params = RequestParams.mailBindParams(projectId, phone, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.MAIL_BIND_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 获取邮箱验证码
     */
    public final BaseRequest requestEmailCode(String cookie, String projectId, String email) {
        // The email must be non-empty and pass StringChecks.isEmailAddress before projectId and
        // cookie are checked.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(email, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
            if (!StringChecks.isEmailAddress(email)) {
                ToastUtils.showLong("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.emailCodeParams(projectId, email);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_CODE_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestPhoneBindCheck(String cookie, String projectId, String code) {
        // Checked in the order code, projectId, cookie. The first empty one shows its toast and
        // stops the chain.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!")) {
                return null;
            }
        }

        Map<String, String> params = RequestParams.phoneBindCheckParams(projectId, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PHONE_BIND_CHECK_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * Same checks as requestPhoneLogin: phone, phone format and code, with projectId unchecked.
     */
    public final BaseRequest requestSmsRegister(String cookie, String projectId, String phone, String code) {
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }
        // Params come from phoneLoginParams, the same builder requestPhoneLogin uses; only the URL
        // differs. The ternary adds the Cookie header only for a non-empty cookie.
        Map<String, String> params = RequestParams.phoneLoginParams(projectId, phone, code);
        return TextUtils.isEmpty(cookie) ?
                new BaseRequest.RequestBuilder()
                        .setUrl(ApiConfig.SMS_REGISTER_URL)
                        .setParams(params)
                        .buildPost() :
                new BaseRequest.RequestBuilder()
                        .setUrl(ApiConfig.SMS_REGISTER_URL)
                        .addHeader("Cookie", cookie)
                        .setParams(params)
                        .buildPost();
    }

    /**
     * 获取账号信息
     */
    public final BaseRequest requestAccountInfo(String cookie, String projectId) {
        // projectId is checked first, then the cookie.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }
        Map<String, String> params = RequestParams.accountInfoParams(projectId);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.ACCOUNT_INFO_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * Besides phone and code, the password must pass PasswordUtils.isPasswordValid. That call
     * takes no message argument here, and the method simply returns null when it fails.
     */
    public final BaseRequest requestPhoneCode(String projectId, String phone, String password, String code) {
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (!PasswordUtils.isPasswordValid(password))
                return null;
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }
        // Unlike requestPasswordLogin, no CryptoUtils.encode is applied to the password before it
        // reaches phoneCodeParams.
        Map<String, String> params = RequestParams.phoneCodeParams(projectId, phone, password, code);

        // No Cookie header; this request relies on its params alone.
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PHONE_CODE_URL)
                .setParams(params)
                .buildPost();
    }

    /**
     * sessionId is sent as the whole Cookie header value, not as a param. from, code and password
     * go in the params.
     */
    public final BaseRequest requestEmailCaptcha(String sessionId, String from, String code, String password) {
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(sessionId, "\u4f1a\u8bddid\u4e0d\u80fd\u4e3a\u7a7a")
                    || PasswordUtils.checkEmptyWithToast(from, "\u6765\u6e90\u4e0d\u80fd\u4e3a\u7a7a")
                    || PasswordUtils.checkEmptyWithToast(code, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a")) {
                return null;
            }
            // The password is checked only after the three required fields have passed.
            if (!PasswordUtils.isPasswordValid(password))
                return null;
        }

        Map<String, String> params = RequestParams.emailCaptchaParams(from, code, password);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_CAPTCHA_URL)
                .addHeader("Cookie", sessionId)
                .setParams(params)
                .buildPost();
    }

    /**
     * Same shape as requestEmailCaptcha without a password: sessionId becomes the Cookie header,
     * and from and code become params.
     */
    public final BaseRequest requestSessionCheck(String sessionId, String from, String code) {
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(sessionId, "\u4f1a\u8bddid\u4e0d\u80fd\u4e3a\u7a7a")
                    || PasswordUtils.checkEmptyWithToast(from, "\u6765\u6e90\u4e0d\u80fd\u4e3a\u7a7a")
                    || PasswordUtils.checkEmptyWithToast(code, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a"))
                return null;
        }

        Map<String, String> params = RequestParams.sessionCheckParams(from, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.SESSION_CHECK_URL)
                .addHeader("Cookie", sessionId)
                .setParams(params)
                .buildPost();
    }

    /**
     * Runs regardless of AccountConfig.checkParams and fails silently: any empty argument returns
     * null without a toast.
     */
    public BaseRequest requestAppVersionCheck(String mid, String packageName, String versionCode) {
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            return null;
        }

        // The three values are passed through setSignedParams instead of setParams, as in
        // requestAppCheck, requestAppVersion and requestSignedData.
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("versionCode", versionCode);
        params.put("mid", mid);
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.APP_VERSION_CHECK_URL)
                .setSignedParams(params)
                .buildPost();
    }

    /**
     * 加密的 JSON 数据，带签名
     */
    public BaseRequest requestSignedJson(String mid, String phone, String cookie, String checkCode) {
        // Only mid and phone are required, and their absence gives a silent null. checkCode and
        // cookie may be empty.
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(phone)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("phone", phone);
            // The timestamp is in whole seconds: 1234567 ms becomes 1234.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
            // checkCode is added to the JSON only when non-empty, and it is not part of the signed
            // map below.
            if (!TextUtils.isEmpty(checkCode)) {
                jsonObject.put("checkCode", checkCode);
            }

            Map<String, String> map = new HashMap<>();
            map.put("mid", mid);
            map.put("phone", phone);
            // The timestamp is read back from the JSON as a string, so the signed value is exactly
            // the one in the payload.
            map.put("timestamp", jsonObject.getString("timestamp"));
            // The signature covers only mid, phone and timestamp. An empty result leaves the
            // payload without a sign field.
            String sign = SignUtils.signParams(map);
            if (!TextUtils.isEmpty(sign)) {
                jsonObject.put("sign", sign);
            }
        } catch (Exception ex) {
            // If any put throws, the stack trace is printed and the fields already set are still
            // encrypted and sent below.
            ThrowableExtension.printStackTrace(ex);
        }

        // The whole JSON text goes through AesCrypto.encrypt and is sent as the single param data.
        // The Cookie header is added without checking the cookie.
        String encrypt = AesCrypto.encrypt(jsonObject.toString());
        return new BaseRequest.RequestBuilder()
                .addParam("data", encrypt)
                .addHeader("Cookie", cookie)
                .setUrl(ApiConfig.SIGNED_JSON_URL)
                .buildPost();
    }

    public final BaseRequest requestQrLogin(String mid, String code, String id) {
        // Empty values return null without a toast, and only when checkParams is set.
        if (AccountConfig.checkParams) {
            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(code) || TextUtils.isEmpty(id))
                return null;
        }

        // mid, code and id all travel as params; no Cookie header is added.
        Map<String, String> params = RequestParams.qrLoginParams(mid, code, id);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.QR_LOGIN_URL)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestPhoneBind(String cookie, String projectId, String phone, String code) {
        // phone, phone format, code and projectId are checked. The cookie is not checked and is
        // always added as a header.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }

        Map<String, String> params = RequestParams.phoneBindParams(projectId, phone, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PHONE_BIND_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 账号密码登录
     */
    public final BaseRequest requestPasswordLogin(String cookie, String account, String password, String imageCode, boolean needImageCode) {
        if (AccountConfig.checkParams) {
            // account and password need only be non-empty; no format or length rule applies to
            // either here.
            if (PasswordUtils.checkEmptyWithToast(account, "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(password, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (needImageCode) {
                if (PasswordUtils.checkEmptyWithToast(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                        || !PasswordUtils.checkAlphanumeric(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u5408\u6cd5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!")) {
                    return null;
                }
            }
            // As in buildImageCodeRequest, the cookie is required only when an image code is.
            if (needImageCode && PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u7801!"))
                return null;
        }

        // The password is encoded with CryptoUtils before it goes into the params. imageCode is
        // passed even when needImageCode is false and may be null.
        Map<String, String> params = RequestParams.passwordLoginParams(account, CryptoUtils.encode(password), imageCode);
        BaseRequest request;
        // The cookie is optional; no Cookie header is sent when it is empty.
        if (TextUtils.isEmpty(cookie)) {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PASSWORD_LOGIN_URL)
                    .setParams(params)
                    .buildPost();
        } else {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PASSWORD_LOGIN_URL)
                    .addHeader("Cookie", cookie)
                    .setParams(params)
                    .buildPost();
        }
        return request;
    }

    public final BaseRequest requestLoginWithCaptcha(String cookie, String projectId, String phone, String imageCode, boolean needImageCode) {
        return buildImageCodeRequest(ApiConfig.LOGIN_WITH_CAPTCHA_URL, cookie, projectId, phone, imageCode, needImageCode);
    }

    /**
     * 校验用户名与图片验证码
     */
    public final BaseRequest requestImageCaptcha(String cookie, String userName, String imageCode) {
        // userName, then the image code (non-empty and alphanumeric), then the cookie are all
        // required.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(userName, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a")
                    || PasswordUtils.checkEmptyWithToast(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a")
                    || !PasswordUtils.checkAlphanumeric(imageCode, "\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u5408\u6cd5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!"))
                return null;
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u7801!"))
                return null;
        }

        Map<String, String> params = RequestParams.imageCaptchaParams(userName, imageCode);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.IMAGE_CAPTCHA_CHECK_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    /**
     * 修改密码
     */
    public final BaseRequest requestPasswordChange(String cookie, String oldPassword, String newPassword) {
        if (AccountConfig.checkParams) {
            // The old password must be 6 to 16 characters after trimming. For example, "abcde" (5)
            // is rejected, a 16-character password passes, and a 17-character one is rejected.
            if (PasswordUtils.checkEmptyWithToast(oldPassword, "\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801")) {
                return null;
            }

            if (oldPassword.trim().length() <= 5) {
                ToastUtils.showLong("\u5bc6\u7801\u6700\u5c116\u4e2a\u5b57\u7b26\uff01");
                return null;
            }

            if (oldPassword.trim().length() > 16) {
                ToastUtils.showLong("\u5bc6\u7801\u6700\u591a16\u4e2a\u5b57\u7b26\uff01");
                return null;
            }

            // The comparison uses trimmed values, so "abc123 " and "abc123" count as equal and the
            // change is refused.
            if (oldPassword.trim().equals(newPassword.trim())) {
                ToastUtils.showLong("\u65b0\u5bc6\u7801\u4e0d\u80fd\u548c\u65e7\u5bc6\u7801\u76f8\u540c\uff01");
                return null;
            }

            // The new password gets only isPasswordValid, not the explicit 6-to-16 trimmed-length
            // checks applied to the old one.
            if (!PasswordUtils.isPasswordValid(newPassword))
                return null;

            // The cookie is checked last, after all password rules.
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        // The untrimmed passwords are sent; the trimming above applies only to the checks.
        Map<String, String> params = RequestParams.passwordChangeParams(oldPassword, newPassword);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PASSWORD_CHANGE_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestPhoneVerify(String cookie, String projectId, String phone) {
        // Checked in order: phone, phone format, projectId, cookie.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) return null;
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!")) {
                return null;
            }
        }

        Map<String, String> params = RequestParams.phoneVerifyParams(projectId, phone);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PHONE_VERIFY_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestEmailBindCheck(String cookie, String projectId, String email, String code) {
        // The email must be non-empty and well formed before code, projectId and cookie are
        // checked.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(email, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isEmailAddress(email)) {
                ToastUtils.showLong("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.emailBindCheckParams(projectId, email, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_BIND_CHECK_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestEmailVerify(String cookie, String projectId, String email, String code) {
        // Same checks as requestEmailBindCheck; only the params builder and the URL differ.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(email, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isEmailAddress(email)) {
                ToastUtils.showLong("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.emailVerifyParams(projectId, email, code);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_VERIFY_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestEmailBind(String cookie, String projectId, String email, String code, String from) {
        // Adds from to the required fields. It is checked after code and before projectId.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(email, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a!"))
                return null;
            if (!StringChecks.isEmailAddress(email)) {
                ToastUtils.showLong("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(from, "\u6765\u6e90\u4e0d\u80fd\u4e3a\u7a7a\uff01")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        Map<String, String> params = RequestParams.emailBindParams(projectId, email, code, from);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.EMAIL_BIND_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestPhoneUnbind(String cookie, String projectId, String phone, String code) {
        // The cookie is not checked here; phone, code and projectId are.
        if (AccountConfig.checkParams) {
            if (PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
                return null;
            }
            if (PasswordUtils.checkEmptyWithToast(code, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a!")
                    || PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a!")) {
                return null;
            }
        }

        // Params come from phoneBindParams, the same builder requestPhoneBind uses, while the URL
        // is PHONE_UNBIND_URL.
        Map<String, String> params = RequestParams.phoneBindParams(projectId, phone, code);
        BaseRequest request;
        // The cookie is optional; the header is added only when it is non-empty.
        if (TextUtils.isEmpty(cookie)) {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PHONE_UNBIND_URL)
                    .setParams(params)
                    .buildPost();
        } else {
            request = new BaseRequest.RequestBuilder()
                    .setUrl(ApiConfig.PHONE_UNBIND_URL)
                    .addHeader("Cookie", cookie)
                    .setParams(params)
                    .buildPost();
        }
        return request;
    }

    public BaseRequest requestPhoneLoginCheck(String cookie, String projectId, String phone) {
        // These checks run whether or not AccountConfig.checkParams is set. Because
        // checkEmptyWithToast is negated, the body runs only when both projectId and phone are
        // non-empty; otherwise control falls through to the final return null.
        if (!PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a") && !PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a")) {
            // An invalid phone shows a toast and then also falls through to the final return null.
            if (!StringChecks.isPhoneNumber(phone)) {
                ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
            } else {
                // Tests the cookie against null, not emptiness, so an empty string still gets a
                // Cookie header, unlike methods that use TextUtils.isEmpty.
                if (cookie != null) {
                    return new BaseRequest.RequestBuilder()
                            .setUrl(ApiConfig.PHONE_LOGIN_CHECK_URL)
                            .addHeader("Cookie", cookie)
                            .setParams(RequestParams.phoneLoginCheckParams(projectId, phone))
                            .buildPost();
                } else {
                    return new BaseRequest.RequestBuilder()
                            .setUrl(ApiConfig.PHONE_LOGIN_CHECK_URL)
                            .setParams(RequestParams.phoneLoginCheckParams(projectId, phone))
                            .buildPost();
                }
            }
        }

        // Reached on any failed check above.
        return null;
    }

    public BaseRequest requestPhoneSmsLogin(String cookie, String projectId, String phone) {
        // Same checks as requestPhoneLoginCheck, also independent of AccountConfig.checkParams,
        // but written as early returns.
        if (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a")
                || PasswordUtils.checkEmptyWithToast(phone, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a"))
            return null;

        if (!StringChecks.isPhoneNumber(phone)) {
            ToastUtils.showLong("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
            return null;
        } else {
            // Only null is tested, so an empty cookie still produces a Cookie header.
            if (cookie != null) {
                return new BaseRequest.RequestBuilder()
                        .setUrl(ApiConfig.PHONE_SMS_LOGIN_URL)
                        .addHeader("Cookie", cookie)
                        .setParams(RequestParams.phoneSmsLoginParams(projectId, phone))
                        .buildPost();
            } else {
                return new BaseRequest.RequestBuilder()
                        .setUrl(ApiConfig.PHONE_SMS_LOGIN_URL)
                        .setParams(RequestParams.phoneSmsLoginParams(projectId, phone))
                        .buildPost();
            }
        }
    }

    /**
     * 退出登录
     */
    public final BaseRequest requestLogout(String cookie) {
        // An empty cookie returns null without a toast, and only when checkParams is set.
        if (AccountConfig.checkParams && PasswordUtils.isEmpty(cookie)) {
            return null;
        }
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.LOGOUT_URL)
                .addHeader("Cookie", cookie)
                .buildPost();
    }

    public final BaseRequest requestCaptchaReset(String cookie, String projectId, String phone, String imageCode, boolean needImageCode) {
        return buildImageCodeRequest(ApiConfig.CAPTCHA_RESET_URL, cookie, projectId, phone, imageCode, needImageCode);
    }

    /**
     * 重置密码
     */
    public final BaseRequest requestPasswordReset(String cookie, String projectId, String password) {
        if (AccountConfig.checkParams) {
            // The password must be non-empty and pass isPasswordValid. It must then measure 6 to
            // 16 characters after trimming: "12345" fails and "123456" passes.
            if (PasswordUtils.checkEmptyWithToast(password, "\u8bf7\u8f93\u5165\u5bc6\u7801")
                    || !PasswordUtils.isPasswordValid(password))
                return null;
            if (password.trim().length() <= 5) {
                ToastUtils.showLong("\u5bc6\u7801\u6700\u5c116\u4e2a\u5b57\u7b26\uff01");
                return null;
            }

            if (password.trim().length() > 16) {
                ToastUtils.showLong("\u5bc6\u7801\u6700\u591a16\u4e2a\u5b57\u7b26\uff01");
                return null;
            }
            // The cookie is checked last, after all password rules.
            if (PasswordUtils.checkEmptyWithToast(cookie, "\u8bf7\u91cd\u65b0\u767b\u5f55!"))
                return null;
        }

        // Only the password goes into the params; the cookie header is the only other input.
        Map<String, String> params = RequestParams.passwordResetParams(password);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.PASSWORD_RESET_URL)
                .addHeader("Cookie", cookie)
                .setParams(params)
                .buildPost();
    }

    public final BaseRequest requestSessionInfo(String sessionId, String from) {
        // Both checks share one condition with checkParams. The || stops at the first empty value,
        // so at most one toast appears.
        if (AccountConfig.checkParams && (PasswordUtils.checkEmptyWithToast(sessionId, "\u4f1a\u8bddid\u4e0d\u80fd\u4e3a\u7a7a")
                || PasswordUtils.checkEmptyWithToast(from, "\u6765\u6e90\u4e0d\u80fd\u4e3a\u7a7a"))) {
            return null;
        }

        // sessionId goes in the Cookie header and from in the params.
        Map<String, String> params = RequestParams.sessionInfoParams(from);

        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.SESSION_INFO_URL)
                .addHeader("Cookie", sessionId)
                .setParams(params)
                .buildPost();
    }

    /**
     * Same construction as requestSignedJson: mid, phone, a seconds timestamp, an optional
     * checkCode, and a signature over mid, phone and timestamp. Only the URL differs.
     */
    public BaseRequest requestSignedJsonPhone(String mid, String phone, String cookie, String checkCode) {
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(phone)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("phone", phone);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
            if (!TextUtils.isEmpty(checkCode)) {
                jsonObject.put("checkCode", checkCode);
            }

            Map<String, String> map = new HashMap<>();
            map.put("mid", mid);
            map.put("phone", phone);
            map.put("timestamp", jsonObject.getString("timestamp"));
            String sign = SignUtils.signParams(map);
            if (!TextUtils.isEmpty(sign)) {
                jsonObject.put("sign", sign);
            }
        } catch (Exception ex) {
            // As in requestSignedJson, a thrown exception still leaves the partly filled payload
            // to be encrypted and sent.
            ThrowableExtension.printStackTrace(ex);
        }

        String encrypt = AesCrypto.encrypt(jsonObject.toString());
        return new BaseRequest.RequestBuilder()
                .addParam("data", encrypt)
                .addHeader("Cookie", cookie)
                .setUrl(ApiConfig.SIGNED_JSON_PHONE_URL)
                .buildPost();
    }

    public BaseRequest requestAppCheck(String projectId, String packageName) {
        // projectId is checked first, then packageName. No Cookie header is sent.
        if (AccountConfig.checkParams && (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a")
                || PasswordUtils.checkEmptyWithToast(packageName, "\u5305\u540d\u4e0d\u80fd\u4e3a\u7a7a"))) {
            return null;
        }

        // The two values go through setSignedParams, not setParams.
        Map<String, String> params = RequestParams.appCheckParams(projectId, packageName);
        return new BaseRequest.RequestBuilder()
                .setSignedParams(params)
                .setUrl(ApiConfig.APP_CHECK_URL)
                .buildPost();
    }

    public BaseRequest requestAppVersion(String projectId, final String versionName, final String versionCode) {
        // projectId, versionName and versionCode are checked in that order.
        if (AccountConfig.checkParams && (PasswordUtils.checkEmptyWithToast(projectId, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a")
                || PasswordUtils.checkEmptyWithToast(versionName, "\u7248\u672c\u53f7\u4e0d\u80fd\u4e3a\u7a7a")
                || PasswordUtils.checkEmptyWithToast(versionCode, "\u5185\u90e8\u7248\u672c\u53f7\u4e0d\u80fd\u4e3a\u7a7a"))) {
            return null;
        }

        // appVersionParams takes versionCode before versionName, the reverse of this method's
        // argument order.
        Map<String, String> params = RequestParams.appVersionParams(projectId, versionCode, versionName);
        return new BaseRequest.RequestBuilder()
                .setUrl(ApiConfig.APP_VERSION_URL)
                .setSignedParams(params)
                .buildPost();
    }

    public BaseRequest requestSignedData(String token, String appid, String calleeAppid, String cookie, String userCookie) {
        if (AccountConfig.checkParams) {
            // Empty token, cookie or userCookie fail silently; only the two app ids show toasts.
            if (TextUtils.isEmpty(token)) return null;
            if (PasswordUtils.checkEmptyWithToast(appid, "\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a")) return null;
            if (PasswordUtils.checkEmptyWithToast(calleeAppid, "\u88ab\u8c03\u5e94\u7528\u9879\u76ee\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a"))
                return null;
            if (TextUtils.isEmpty(cookie)) return null;
            if (TextUtils.isEmpty(userCookie)) return null;
        }
        String data = "";
        // Every "I=" is removed, not only a leading one. For example, "I=abc" becomes "abc" and
        // "x=1; I=abc" becomes "x=1; abc".
        String cookieValue = userCookie.contains("I=") ? userCookie.replace("I=", "") : userCookie;
        try {
            // If encryption throws, data stays empty and the check below returns null.
            data = AesCrypto.encrypt(cookieValue);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // The token itself is not sent; only its CryptoUtils encoding goes out, as the X-UC-FTOKEN
        // header.
        String ftoken = CryptoUtils.encode(token);
        // Returns null when either the encrypted cookie or the encoded token is empty, so no
        // request goes out without both.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(ftoken)) {
            return null;
        }
        // The encrypted cookie value goes in the params as data, next to both app ids, while the
        // cookie argument is sent unchanged in the Cookie header.
        Map<String, String> params = RequestParams.signedDataParams(appid, calleeAppid, data);
        return new BaseRequest.RequestBuilder()
                .setSignedParams(params)
                .addHeader("X-UC-FTOKEN", ftoken)
                .addHeader("Cookie", cookie)
                .setUrl(ApiConfig.SIGNED_DATA_URL)
                .buildPost();
    }
}
