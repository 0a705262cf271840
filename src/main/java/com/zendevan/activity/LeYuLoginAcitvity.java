/*
 * Runs a phone-number login page: the user enters a number, requests an SMS code, fills the second
 * input and confirms, with WeChat login and a separate account page as alternatives. onCreate
 * binds the views and click handlers, then offers a union login dialog whose success closes the
 * page. Code requests go through LoginHelper, which answers through the SmsCallback methods here:
 * onVerifyResult sets login or register mode, onCodeResult sends the SMS at once, and
 * onCaptchaRequired first shows an image-captcha dialog. sessionToken, needCaptcha and isLoginMode
 * carry state from these callbacks to the final login call, and a successful send starts a
 * 60-second resend countdown on timerHandler.
 */
package com.zendevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;

import com.WeChatLogin;
import com.WeChatLogin.WeChatLoginListener;
import com.dalrevex.callback.LoginCallback;
import com.dalrevex.manager.UnionManager;
import com.dalrevex.ui.LoginDialog;
import com.zendevan.AccountResultListener;
import com.zendevan.ImmersiveActivity;
import com.zendevan.LoginHelper;
import com.zendevan.R;
import com.zendevan.StringChecks;
import com.zendevan.UiHelper;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.WebViewActivity;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.callback.CookieCallback;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.NetworkUtils;
import com.zendevan.util.PackageUtils;
import com.zendevan.util.ToastUtils;

import java.io.IOException;

/**
 * Acts as the click listener for every tappable view registered in onCreate, and as the WeChat and
 * SMS callback, so all results land on this instance's fields.
 */
public class LeYuLoginAcitvity extends ImmersiveActivity implements View.OnClickListener, WeChatLoginListener, LoginHelper.SmsCallback {

    public static final String EXTRA_LICENCE_URL = "extra_licence_url";
    public static final String EXTRA_HAS_UNION = "extra_has_union";
    /**
     * Opened in WebViewActivity from the licence and privacy labels; PROTOCOL_URL is also handed
     * to the account login page.
     */
    public static final String PROTOCOL_URL = "https://www.portal.example/h5/html/app-protocol.html";
    public static final String PRIVACY_URL = "https://www.portal.example/h5/html/privacy.html";
    private static Handler mainHandler = new Handler();
    /**
     * Checked as an installed package before WeChat login starts; if it is absent, a toast
     * suggests another method instead.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Values of loginType, picked from isLoginMode; requestSmsCode uses them to choose the request
     * and loginOrRegister receives them as the mode.
     */
    private static final String LOGIN_TYPE = "login";
    private static final String REG_TYPE = "reg";
    private LinearLayout titleBar;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView verifyCodeButton;
    private TextView confirmButton;
    //验证码登录页，首次进入该页面的登录type为登录
    private boolean isLoginMode = true;
    //底部协议
    private LinearLayout licenceLayout;
    private TextView licenceLabel;
    private TextView privacyLabel;
    /**
     * Starts true, and onCreate selects the icon to match; while it is false the confirm and
     * WeChat paths stop with a toast.
     */
    private boolean licenceAgreed = true;
    //微信登录图标
    private ImageView wxLoginIcon;
    //qq登录图标
    private ImageView qqLoginIcon;
    //账密登录框
    private LinearLayout accountLayout;
    //协议icon
    private ImageView licenceIcon;
    /**
     * The button first shows 60, then 59 down to 0 at one-second ticks before it becomes clickable
     * again.
     */
    private static final int RESEND_WAIT_SECONDS = 60;
    /**
     * Minimum gap passed to UiHelper.isThrottled; clicks it reports as throttled are ignored.
     */
    private static final int CLICK_INTERVAL_MS = 300;
    /**
     * Set to RESEND_WAIT_SECONDS by beginCountdown and decremented by each run of countdownTask.
     */
    private int countdownSeconds;
    private Handler timerHandler;
    /**
     * Replaced on each startCountdown and kept in a field so resetVerifyButton and onDestroy can
     * remove its pending post.
     */
    private Runnable countdownTask;
    // 协议提示
    private TextView licenceMessage;
    private ImageView clearAccountIcon;
    private String loginType;
    /**
     * Session cookie from LoginHelper's check; captcha image loads, the SMS request and
     * loginOrRegister all receive it, so they share one server session.
     */
    private String sessionToken;
    // 需要图片验证码
    private boolean needCaptcha;
    /**
     * Reused while it is showing, so repeated captcha callbacks don't stack dialogs.
     */
    private CheckCaptchaDialog verifyDialog;
    /**
     * Last code typed in the captcha dialog, read when its sure button is tapped.
     */
    private String captchaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the SDK button color from a resource before the base class's onCreate runs.
        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_login_activity_uc2345);
        titleBar = findViewById(R.id.login_title_bar);
        verifyCodeButton = findViewById(R.id.tv_get_verity_code);
        accountInput = findViewById(R.id.et_login_account);
        passwordInput = findViewById(R.id.et_login_password);
        // 设置软键盘初始化状态
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        accountLayout = findViewById(R.id.layout_2345_account);
        confirmButton = findViewById(R.id.btn_login_confirm);
        // Starts grey; the two text watchers later switch it between grey-disabled and
        // dark-enabled.
        confirmButton.setTextColor(Color.parseColor("#888888"));
        licenceLabel = findViewById(R.id.tv_licence_label);
        privacyLabel = findViewById(R.id.tv_privacy_label);
        licenceLayout = findViewById(R.id.linear_licence);
        wxLoginIcon = findViewById(R.id.img_wx_login);
        qqLoginIcon = findViewById(R.id.img_qq_login);
        licenceMessage = findViewById(R.id.tv_licence_msg);
        clearAccountIcon = findViewById(R.id.ly_login_clean_phone_num);
        licenceIcon = findViewById(R.id.img_licence_icon);
        timerHandler = new Handler();
        //绑定密码输入框文本监听
        bindPasswordWatcher();
        //绑定输入账号文本监听
        bindAccountWatcher();
        licenceMessage.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearAccountIcon.setOnClickListener(this);
        licenceLabel.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        wxLoginIcon.setOnClickListener(this);
        licenceIcon.setOnClickListener(this);
        licenceIcon.setSelected(licenceAgreed);
        privacyLabel.setOnClickListener(this);
        licenceLayout.setVisibility(View.VISIBLE);
        // Offered on every creation; when the manager returns no dialog, only this page's own form
        // is shown.
        showUnionLoginDialog();

    }

    /**
     * Success goes to the SDK's login listener and closes the page only when that listener is set;
     * without it there is no toast and the page stays. Failure and cancel just show a toast.
     */
    public void showUnionLoginDialog() {
        LoginDialog dialog = UnionManager.getInstance().createLoginDialog(this, new LoginCallback() {
            @Override
            public void onSuccess(String loginToken, UserInfo userInfo) {
                AccountResultListener listener = UserSdk.getInstance().getLoginListener();
                if (listener != null) {
                    listener.onResult(true, userInfo, loginToken);
                    Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(getApplicationContext(), getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), getString(R.string.login_timeout), Toast.LENGTH_SHORT).show();
            }
        });
        if(dialog!=null){
            dialog.show();
        }
    }

    private void applyThemeColor() {
        int bootstrapColor = getResources().getColor(R.color.white_belongto_uc2345);
        UserSdk.getInstance().setButtonColor(bootstrapColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 密码输入框监听
     */
    private void bindPasswordWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable result) {
                // Same rule as the account watcher, checked from this side: a valid phone by
                // StringChecks plus a non-empty second input enables the button, so an edit to
                // either field keeps it in sync.
                boolean validPhone = StringChecks.isPhoneNumber(accountInput.getText().toString().trim());
                if (!validPhone || TextUtils.isEmpty(result)) {
                    confirmButton.setTextColor(Color.parseColor("#888888"));
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }

    /**
     * 手机号输入框文字状态改变监听
     */
    private void bindAccountWatcher() {
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable result) {
                boolean validPhone = StringChecks.isPhoneNumber(result.toString());
                // A valid number enables the code button and resets its label; resetVerifyButton
                // also removes any pending countdown tick.
                if (StringChecks.isPhoneNumber(result.toString())) {
                    resetVerifyButton();
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText(R.string.login_get_verity_code);
                } else {
                    verifyCodeButton.setEnabled(false);
                }
                if (passwordInput.length() > 0 && validPhone) {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(Color.parseColor("#333333"));
                } else {
                    confirmButton.setTextColor(Color.parseColor("#888888"));
                    confirmButton.setEnabled(false);
                }
                // The clear icon appears only while the account field has text; tapping it empties
                // the field, which runs this watcher again and hides it.
                if (!TextUtils.isEmpty(result)) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        if (accountInput != null) {
            // sessionToken is null until onCaptchaRequired or onCodeResult has set it. Results come back through the
            // SmsCallback methods on this activity.
            LoginHelper.sendSmsCode(this, accountInput.getText().toString().trim(), sessionToken, this);
        }
    }

    /**
     * 图片验证码Dialog
     */
    private void showCaptchaDialog() throws Exception {
        // A captcha callback can arrive while the page is closing; no dialog is built then.
        if (isFinishing()) {
            return;
        }
        // While a dialog is already showing, the call does nothing, not even an image refresh.
        if (verifyDialog == null || !verifyDialog.isShowing()) {
            verifyDialog = new CheckCaptchaDialog(this, R.style.reg_theme_dialog);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display d = wm.getDefaultDisplay();
                if (d != null) {
                    WindowManager.LayoutParams p = verifyDialog.getWindow().getAttributes();
                    // Dialog width is three quarters of the display width, truncated by the cast:
                    // a 1081-pixel display gives 810.75, so 810 pixels.
                    p.width = (int) (d.getWidth() * 0.75);
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (verifyDialog != null) {
                        verifyDialog.getWindow().setAttributes(p);
                        verifyDialog.show();
                        verifyDialog.requestFocusDelayed();
                        // The first captcha image is loaded right after showing, using the
                        // sessionToken stored by onCaptchaRequired.
                        refreshCaptchaImage(verifyDialog.getVerifyCodeImage());
                        // 设置对话框背景
                        verifyDialog.setContentBackground(getResources().getDrawable(R.drawable.background_union_dialog));
                        if (verifyDialog.getCancelButton() != null) {
                            verifyDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    verifyDialog.dismiss();
                                    // Also cancels pending requests under the tag that
                                    // refreshCaptchaImage sets on its image loads.
                                    UserCenterApi.getInstance().cancelRequests("getVerifyCode");
                                }
                            });
                        }
                        if (verifyDialog.getSureButton() != null) {
                            verifyDialog.getSureButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The typed captcha is sent with the current mode and session;
                                    // the dialog is passed so the request can show its progress
                                    // bar and dismiss it on success.
                                    captchaCode = verifyDialog.getVerifyCodeInput().getText().toString().trim();
                                    loginType = isLoginMode ? LOGIN_TYPE : REG_TYPE;
                                    String phone = accountInput.getText().toString().trim();
                                    requestSmsCode(loginType, sessionToken, phone, captchaCode, verifyDialog);
                                }
                            });
                        }
                        if (verifyDialog.getVerifyCodeImage() != null) {
                            verifyDialog.getVerifyCodeImage().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the image fetches a new captcha for the same
                                    // session.
                                    refreshCaptchaImage(verifyDialog.getVerifyCodeImage());
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新图片验证码
     *
     * @param imageView 承载验证码图片的控件
     */
    private void refreshCaptchaImage(ImageView imageView) {
        if (imageView != null) {
            // Loads a captcha picture for the current sessionToken into imageView, passing the
            // refresh drawable along; the tag lets the dialog's cancel button drop the request.
            BaseRequest request = UserCenterApi.getInstance()
                    .loadImageCaptcha(sessionToken, imageView, R.drawable.common_login_verity_refresh);
            request.setTag("getVerifyCode");
            request.enqueueFluent(new CookieCallback());
        }
    }

    /**
     * 请求发送短信验证码
     *
     * @param phone   手机号
     * @param captcha 图片验证码
     */
    private void requestSmsCode(String loginType, String sessionToken, String phone, String captcha, final CheckCaptchaDialog verifyDialog) {
        // No request without a number, and nothing is shown to the user in that case.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // When the server asked for a captcha, an empty entry is refused locally with a toast.
        if (needCaptcha && TextUtils.isEmpty(captcha)) {
            ToastUtils.showShort(getResources().getText(R.string.user_center_caphcha_code_null_notice).toString());
            return;
        }

        BaseRequest request = UserCenterApi.getInstance().requestLoginWithCaptcha(sessionToken,
                LoginConfig.projectId, phone, captcha
                , needCaptcha);

        if (request == null) {
            return;
        }

        // The mode picks the request: login sends requestLoginWithCaptcha, reg sends
        // requestCaptchaLogin and "commonReg" sends requestCaptchaReset; any other value keeps the
        // request built above.
        if (TextUtils.equals(LOGIN_TYPE, loginType)) {
            request = UserCenterApi.getInstance().requestLoginWithCaptcha(sessionToken, LoginConfig.projectId, phone
                    , captcha
                    , needCaptcha);
        } else if (TextUtils.equals(REG_TYPE, loginType)) {
            request = UserCenterApi.getInstance().requestCaptchaLogin(sessionToken, LoginConfig.projectId, phone
                    , captcha
                    , needCaptcha);
        } else if (TextUtils.equals("commonReg", loginType)) {
            request = UserCenterApi.getInstance().requestCaptchaReset(sessionToken, LoginConfig.projectId, phone
                    , captcha
                    , needCaptcha);
        }

        request.enqueueFluent(new SessionCallback() {
            @Override
            public void onRequest(Request raw) {
                super.onRequest(raw);
                if (verifyDialog != null) {
                    verifyDialog.getProgressBar().setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSuccess(ApiResponse entity) {
                super.onSuccess(entity);
                if (entity != null) {
                    Log.d("loginSendMsg", entity.toString());
                    // Only code 200 counts as sent: it clears needCaptcha so later sends skip the
                    // captcha check, closes the dialog and starts the countdown. Other codes are
                    // only logged.
                    if (entity.code == 200) {
                        needCaptcha = false;
                        if (verifyDialog != null) {
                            verifyDialog.dismiss();
                        }
                        startCountdown();
                    }
                }

            }

            @Override
            public void onFailure(ApiResponse response) {
                super.onFailure(response);

                if (response != null) {
                    // After any failure while the dialog is open, a new image is loaded so the
                    // user retries with a fresh captcha.
                    if (verifyDialog != null && verifyDialog.isShowing()) {
                        refreshCaptchaImage(verifyDialog.getVerifyCodeImage());
                    }
                    if (!TextUtils.isEmpty(response.msg)) {
                        ToastUtils.showLong(response.msg);
                    }
                    // Code 304 also reveals the dialog's error line, in addition to the toast with
                    // the server message.
                    if (response.code == 304) {
                        if (verifyDialog != null) {
                            verifyDialog.getErrorInfoView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // IOException gets the network message; any other exception gets the general
                // request message.
                if (e instanceof IOException) {
                    ToastUtils.showShort(getResources().getText(R.string.network_exception).toString());
                } else {
                    ToastUtils.showShort(getResources().getText(R.string.request_exception).toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (verifyDialog != null) {
                    verifyDialog.getProgressBar().setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 开始重新发送验证码的倒计时
     */
    protected void startCountdown() {
        // Disables the button before the new task exists; beginCountdown then sets the counter,
        // label and first post.
        verifyCodeButton.setEnabled(false);
        // A countdown still running from an earlier send is dropped, so only one tick is pending.
        timerHandler.removeCallbacks(countdownTask);
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // First tick turns 60 into 59; the tick that reaches 0 shows the 0 text and then
                // resetVerifyButton replaces it with the resend label, so the wait is 60 ticks of
                // one second.
                countdownSeconds--;
                verifyCodeButton.setText(getWaitText(countdownSeconds));
                if (countdownSeconds > 0) {
                    timerHandler.postDelayed(this, 1000);
                } else {
                    resetVerifyButton();
                }
            }
        };
        beginCountdown();
    }

    /**
     * 发送等待计时
     */
    private void beginCountdown() {
        // The counter is set before the post so the first tick counts down from 60, and the label
        // shows 60 at once instead of after a second.
        countdownSeconds = RESEND_WAIT_SECONDS;
        if (timerHandler != null) {
            timerHandler.postDelayed(countdownTask, 1000);
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.setEnabled(false);
            verifyCodeButton.setText(getWaitText(RESEND_WAIT_SECONDS));
        }
    }

    /**
     * 剩余等待时间
     *
     * @param seconds 剩余等待时间
     */
    private String getWaitText(int seconds) {
        // Fills the seconds into the resource format string, for example 59 on the first tick;
        // returns an empty string when resources are missing.
        Resources res = getResources();
        if (res == null) {
            return "";
        }
        return String.format(res.getString(R.string.ly_login_resend_verity_code_wait_sec), seconds);
    }


    /**
     * 文案还原
     */
    private void resetVerifyButton() {
        // Shared by the countdown's last tick and the account watcher, so it both cancels the
        // pending tick and restores the resend label.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(countdownTask);
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText(R.string.login_resend_verity_code);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending countdown tick must not touch the views of a closed page.
        timerHandler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    /**
     * page click event object
     */
    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped before any branch runs.
        if (UiHelper.isThrottled(CLICK_INTERVAL_MS)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_login_confirm) {
            if (NetworkUtils.isNetworkConnected(this)) {
                // Checked after the network test, so an offline user sees the network message
                // first.
                if (!licenceAgreed) {
                    final String msg = getString(R.string.agree_license_toast);
                    ToastUtils.showShort(msg);
                    return;
                }
                // The second input is sent untrimmed while the phone is trimmed; the mode follows
                // the last onVerifyResult.
                String password = passwordInput.getText().toString();
                loginType = isLoginMode ? LOGIN_TYPE : REG_TYPE;
                String phone = accountInput.getText().toString().trim();
                LoginHelper.loginOrRegister(this, sessionToken, loginType, phone, password);
            } else {
                ToastUtils.showShort(getResources().getString(R.string.network_exception));
            }
        } else if (id == R.id.tv_get_verity_code) {
            if (NetworkUtils.isNetworkConnected(this)) {
                requestVerifyCode();
            } else {
                ToastUtils.showShort(getResources().getString(R.string.network_exception));
            }
        } else if (id == R.id.login_title_bar) {
            finish();
        } else if (id == R.id.tv_licence_label) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_url", PROTOCOL_URL);
            intent.putExtra("extra_left_title", "用户协议");
            startActivity(intent);
        } else if (id == R.id.tv_privacy_label) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_left_title", "隐私政策");
            intent.putExtra("extra_url", PRIVACY_URL);
            startActivity(intent);
        } else if (id == R.id.layout_2345_account) {
            // Opens the account login page with the protocol URL; this page stays open beneath it.
            Intent intent = new Intent(this, LeYuLoginByAcountActivity.class);
            intent.putExtra(EXTRA_LICENCE_URL, PROTOCOL_URL);
            startActivity(intent);
        } else if (id == R.id.img_wx_login) {
            /*微信登录*/
            if (!licenceAgreed) {
                final String msg = getString(R.string.agree_license_toast);
                ToastUtils.showShort(msg);
                return;
            }
            loginWithWechat();
        } else if (id == R.id.img_qq_login) {
            /*QQ登录不做处理*/

        } else if (id == R.id.ly_login_clean_phone_num) {
            clearAccountInput();
        } else if (id == R.id.img_licence_icon || id == R.id.tv_licence_msg) {
            // Toggled from the icon's selected state so the flag and icon always match; the icon
            // and the message text both toggle it.
            licenceAgreed = !licenceIcon.isSelected();
            licenceIcon.setSelected(licenceAgreed);
        }
    }

    /**
     * 清空手机号输入框
     */
    private void clearAccountInput() {
        if (accountInput != null) {
            accountInput.setText("");
        }
    }

    private void loginWithWechat() {
        if (PackageUtils.isPackageInstalled(this, WECHAT_PACKAGE)) {
            // This activity is registered as the listener before login starts, so WeChat results
            // come back here.
            WeChatLogin.getInstance(this).setLoginListener(this);
            WeChatLogin.getInstance(this).login();

        } else {
            ToastUtils.showShort("系统检测到您当前还未安装微信,建议您使用其他登录方式");
        }
    }

    @Override
    public void onVerifyResult(boolean isLogin) {
        // Stored for later SMS sends, the captcha dialog and the confirm button.
        this.isLoginMode = isLogin;

    }

    @Override
    public void onCodeResult(String cookie, String phone, boolean isVoice) {
        // No captcha is needed: the SMS is sent at once with the session cookie of this check, in
        // the mode that onVerifyResult chose. The confirm button then logs in with that cookie.
        sessionToken = cookie;
        loginType = isLoginMode ? LOGIN_TYPE : REG_TYPE;
        requestSmsCode(loginType, sessionToken, phone, null, null);
    }

    @Override
    public void onCaptchaRequired(boolean needCaptcha, String sessionToken) {
        // Both values are stored before the dialog opens, because its image load and sure button
        // read them.
        this.needCaptcha = needCaptcha;
        this.sessionToken = sessionToken;
        try {
            showCaptchaDialog();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, String token) {
        // The user info listener hears the result only while the page is not finishing; the toast
        // and finish happen on every success regardless.
        if (!isFinishing()) {
            if (UserSdk.getInstance().getUserInfoListener() != null) {
                UserSdk.getInstance().getUserInfoListener().onResult(success, userInfo, token);
            }
        }
        if (success) {
            Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
}
