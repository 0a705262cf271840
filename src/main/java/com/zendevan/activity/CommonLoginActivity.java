/*
 * Runs a phone-number screen that logs in or registers with an SMS code and a password. Edits to
 * the account and password fields turn the get-code and confirm buttons on or off. Tapping
 * get-code asks LoginHelper to send a code, and the reply comes back through the SmsCallback
 * methods: the mode and a session token are stored, then the code is requested either at once or
 * after an image captcha is entered in a dialog. A reply of 200 starts a one-second countdown on a
 * Handler before another code can be asked for. Confirm hands the account, password, token and
 * mode to LoginHelper.loginOrRegister.
 */
package com.zendevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import okhttp3.Request;

import com.zendevan.ImmersiveActivity;
import com.zendevan.LoginHelper;
import com.zendevan.R;
import com.zendevan.StringChecks;
import com.zendevan.UiHelper;
import com.zendevan.UserSdk;
import com.zendevan.WebViewActivity;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.callback.CookieCallback;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.NetworkUtils;
import com.zendevan.util.ToastUtils;

import java.io.IOException;

/**
 * Acts as the click listener for the title bar, confirm button, licence label and get-code button,
 * and as the SmsCallback that receives the results of LoginHelper.sendSmsCode.
 */
public class CommonLoginActivity extends ImmersiveActivity implements View.OnClickListener, LoginHelper.SmsCallback {
    /**
     * When this extra is non-empty the licence row is shown, and tapping it opens the URL in
     * WebViewActivity.
     */
    public static final String EXTRA_LICENCE_URL = "extra_licence_url";
    public static final String EXTRA_HAS_UNION = "extra_has_union";
    private static final String TYPE_LOGIN = "login";
    private static final String TYPE_REG = "reg";


    /**
     * After a code is sent, the get-code button stays disabled for this many one-second ticks.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Passed to UiHelper.isThrottled in onClick; a throttled click is dropped before any id is
     * checked.
     */
    private static final int CLICK_INTERVAL = 300;
    private LinearLayout titleBar;
    private TextView verifyCodeButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView confirmButton;
    private LinearLayout licenceLayout;
    private TextView licenceLabel;
    private Handler handler;
    /**
     * Seconds left in the countdown: reset to COUNTDOWN_SECONDS, then lowered by one on each tick.
     */
    private int countdown;
    private Runnable countdownRunnable;
    /**
     * Token from the SmsCallback methods, sent with the captcha image request, the code request
     * and the final login.
     */
    private String verifyToken;
    /**
     * Set by onCaptchaRequired and cleared after a 200 reply; while true, an empty captcha is
     * refused before any request is built.
     */
    private boolean captchaRequired;
    private CheckCaptchaDialog captchaDialog;
    private String captchaCode;
    private String licenceUrl;
    /**
     * True selects TYPE_LOGIN and false selects TYPE_REG, both for the code request and for the
     * confirm button; onVerifyResult overwrites it.
     */
    private boolean loginMode = true;
    private String loginType;
    private boolean hasUnion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applyThemeColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_activity_login_belongto_uc2345);
        titleBar = findViewById(R.id.login_title_bar);
        verifyCodeButton = findViewById(R.id.tv_get_verity_code);
        accountInput = findViewById(R.id.et_login_account);
        passwordInput = findViewById(R.id.et_login_password);
        confirmButton = findViewById(R.id.btn_login_confirm);
        licenceLabel = findViewById(R.id.tv_licence_label);
        licenceLayout = findViewById(R.id.linear_licence);
        handler = new Handler();
        setupPasswordWatcher();
        setupAccountWatcher();
        titleBar.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        licenceLabel.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            licenceUrl = intent.getStringExtra(EXTRA_LICENCE_URL);
            // Without a URL the licence row keeps the visibility it has in the layout.
            if (!TextUtils.isEmpty(licenceUrl))
                licenceLayout.setVisibility(View.VISIBLE);
            // Stays false when no intent or no such extra is given.
            hasUnion = intent.getBooleanExtra(EXTRA_HAS_UNION, false);
        }
        if (hasUnion) {
        }

    }

    private void applyThemeColor() {
        int selectColor = getResources().getColor(R.color.white_belongto_uc2345);
        UserSdk.getInstance().setButtonColor(selectColor);
    }




    @Override
    protected void onResume() {
        super.onResume();
    }



    private void setupPasswordWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only when the trimmed account is a phone number
                // and the password is non-empty; the account watcher applies the same rule, so an
                // edit to either field updates it.
                if (StringChecks.isPhoneNumber(accountInput.getText().toString().trim()) && !TextUtils.isEmpty(s)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    private void setupAccountWatcher() {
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
            public void afterTextChanged(Editable s) {
                boolean enableLogin = StringChecks.isPhoneNumber(s.toString());
                // Any edit that leaves a valid number cancels a running countdown and re-enables
                // get-code with its first-time label, so a new number can be sent at once.
                if (StringChecks.isPhoneNumber(s.toString())) {
                    stopCountdown();
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText(R.string.login_get_verity_code);
                } else {
                    // An account that is not a phone number cannot request a code.
                    verifyCodeButton.setEnabled(false);
                }

                if (passwordInput.length() > 0 && enableLogin) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * verifyToken stays null until onCaptchaRequired or onCodeResult stores one.
     */
    private void requestVerifyCode() {
        if (accountInput != null) {
            // On the first tap verifyToken is still null; the outcome arrives through
            // onVerifyResult, onCodeResult or onCaptchaRequired.
            LoginHelper.sendSmsCode(this, accountInput.getText().toString().trim(), verifyToken, this);
        }
    }

    /**
     * Builds and shows the captcha dialog only when no dialog is currently showing, so another
     * request while one is open changes nothing; exceptions are caught in onCaptchaRequired.
     */
    private void showCaptchaDialog() throws Exception {
        // A finishing activity gets no dialog.
        if (isFinishing()) {
            return;
        }

        if (captchaDialog == null || !captchaDialog.isShowing()) {
            captchaDialog = new CheckCaptchaDialog(this, R.style.reg_theme_dialog);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm == null)
                return;
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                return;
            }
            WindowManager.LayoutParams lp = captchaDialog.getWindow().getAttributes();
            // The dialog takes three quarters of the display width, for example 810 px on a 1080
            // px wide display; its height wraps its content.
            lp.width = (int) (display.getWidth() * 0.75);
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (captchaDialog == null) {
                return;
            }
            captchaDialog.getWindow().setAttributes(lp);
            captchaDialog.show();
            captchaDialog.requestFocusDelayed();

            // The first captcha image is requested only after the dialog is shown.
            loadCaptchaImage(captchaDialog.getVerifyCodeImage());

            captchaDialog.setContentBackground(getResources().getDrawable(R.drawable.background_union_dialog));
            if (captchaDialog.getCancelButton() != null) {
                captchaDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        captchaDialog.dismiss();

                        // Besides closing the dialog, any captcha image request still in flight is
                        // cancelled through its "getVerifyCode" tag.
                        UserCenterApi.getInstance().cancelRequests("getVerifyCode");
                    }
                });
            }

            if (captchaDialog.getSureButton() != null) {
                captchaDialog.getSureButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        captchaCode = captchaDialog.getVerifyCodeInput().getText().toString().trim();
                        loginType = loginMode ? TYPE_LOGIN : TYPE_REG;
                        final String account = accountInput.getText().toString().trim();
                        // The dialog is passed along so the request can drive its progress bar and
                        // error view and load a new image if it fails.
                        submitCaptchaRequest(loginType, verifyToken, account, captchaCode, captchaDialog);
                    }
                });
            }

            if (captchaDialog.getVerifyCodeImage() != null) {
                captchaDialog.getVerifyCodeImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image fetches a fresh captcha for the same token.
                        loadCaptchaImage(captchaDialog.getVerifyCodeImage());
                    }
                });
            }
        }

    }

    private void loadCaptchaImage(ImageView iv) {
        if (iv == null) {
            return;
        }

        BaseRequest captchaRequest;
        // The image is requested for the current verifyToken, so a new token must be stored before
        // this runs.
        captchaRequest = UserCenterApi.getInstance().loadImageCaptcha(verifyToken, iv, R.drawable.common_login_verity_refresh);

        // The tag is what the dialog's cancel button uses to abort this request.
        captchaRequest.setTag("getVerifyCode");
        captchaRequest.enqueueFluent(new CookieCallback());
    }

    /**
     * Sends the code request for the given type; dialog is null when no captcha was needed. A 200
     * reply closes the dialog and starts the resend countdown.
     */
    private void submitCaptchaRequest(String type, String token, String phoneNum, String captcha, final CheckCaptchaDialog dialog) {

        // An empty phone number returns without any message.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        if (captchaRequired && TextUtils.isEmpty(captcha)) {
            ToastUtils.showShort(getResources().getText(R.string.user_center_caphcha_code_null_notice).toString());
            return;
        }

        BaseRequest loginWithCaptchaRequest;
        loginWithCaptchaRequest = UserCenterApi.getInstance().requestLoginWithCaptcha(token, LoginConfig.projectId, phoneNum, captcha, captchaRequired);
        if (loginWithCaptchaRequest == null) {

            return;
        } else {
            // The type picks the request: "login" uses requestLoginWithCaptcha, "reg" uses
            // requestCaptchaLogin and "commonReg" uses requestCaptchaReset. Any other type keeps
            // the request already built, and a null first build stops here.
            if (TextUtils.equals(TYPE_LOGIN, type)) {
                loginWithCaptchaRequest = UserCenterApi.getInstance().requestLoginWithCaptcha(token, LoginConfig.projectId, phoneNum, captcha, captchaRequired);
            } else if (TextUtils.equals(TYPE_REG, type)) {
                loginWithCaptchaRequest = UserCenterApi.getInstance().requestCaptchaLogin(token, LoginConfig.projectId, phoneNum, captcha, captchaRequired);
            } else if (TextUtils.equals("commonReg", type)) {
                loginWithCaptchaRequest = UserCenterApi.getInstance().requestCaptchaReset(token, LoginConfig.projectId, phoneNum, captcha, captchaRequired);
            }
        }

        loginWithCaptchaRequest.enqueueFluent(new SessionCallback() {
            @Override
            public void onRequest(Request request) {
                super.onRequest(request);
                // The dialog's progress bar is shown when the request starts and hidden again in
                // onFinish, whatever the outcome.
                if (dialog != null) {
                    dialog.getProgressBar().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                if (response != null) {

                    Log.d("loginSendMsg", response.toString());
                    // Only code 200 counts as sent; clearing captchaRequired lets later sends go
                    // through without a captcha.
                    if (response.code == 200) {
                        captchaRequired = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startCountdown();
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse response) {
                super.onFailure(response);
                if (response != null) {
                    // A failed attempt replaces the captcha image while the dialog is still open,
                    // so the user retries with a new one.
                    if (dialog != null && dialog.isShowing()) {
                        loadCaptchaImage(dialog.getVerifyCodeImage());
                    }

                    if (!TextUtils.isEmpty(response.msg)) {
                        ToastUtils.showLong(response.msg);
                    }
                    // Code 304 also shows the dialog's error line under the server message.
                    if (response.code == 304) {
                        if (dialog != null) {
                            dialog.getErrorInfoView().setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // An IOException shows the network message; any other exception shows the general
                // request error.
                if (e instanceof IOException) {
                    ToastUtils.showShort(getResources().getText(R.string.network_exception).toString());
                } else {
                    ToastUtils.showShort(getResources().getText(R.string.request_exception).toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog != null) {
                    dialog.getProgressBar().setVisibility(View.GONE);
                }
            }


        });

    }


    // Starts the resend countdown on the verify code button.
    protected void startCountdown() {
        verifyCodeButton.setEnabled(false);
        // A countdown still running from an earlier send is dropped, so only one tick is pending.
        handler.removeCallbacks(countdownRunnable);

        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Counting from 60, the first tick one second after sending shows 59; the tick
                // that reaches 0 calls stopCountdown instead of posting again.
                countdown--;
                verifyCodeButton.setText(formatCountdownText(countdown));
                if (countdown > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        // Must come after countdownRunnable is assigned, because it posts that runnable.
        startCountdownTimer();
    }

    private void startCountdownTimer() {
        // The label shows the full 60 at once, and the first decrement comes one second later.
        countdown = COUNTDOWN_SECONDS;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.setEnabled(false);
            verifyCodeButton.setText(formatCountdownText(COUNTDOWN_SECONDS));
        }
    }

    /**
     * Fills the seconds into the wait-text resource; it returns an empty string when no Resources
     * are available.
     */
    private String formatCountdownText(int seconds) {
        Resources resources = getResources();
        if (resources == null) {
            return "";
        }
        return String.format(resources.getString(R.string.login_resend_verity_code_wait_sec), seconds);
    }

    /**
     * Used both when the countdown ends and when a new valid number is typed; it leaves the button
     * enabled with the resend label.
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (verifyCodeButton != null) {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText(R.string.login_resend_verity_code);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending countdown tick must not touch the views of a closed page.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (UiHelper.isThrottled(CLICK_INTERVAL)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_login_confirm) {
            if (NetworkUtils.isNetworkConnected(this)) {
                // The password is sent as typed, while the account is trimmed.
                String password = passwordInput.getText().toString();
                loginType = loginMode ? TYPE_LOGIN : TYPE_REG;
                String account = accountInput.getText().toString().trim();
                LoginHelper.loginOrRegister(this, verifyToken, loginType, account, password);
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
            // Tapping the title bar closes the screen.
            finish();
        } else if (id == R.id.tv_licence_label) {
            Intent licenceLintent = new Intent(this, WebViewActivity.class);
            if (!TextUtils.isEmpty(licenceUrl)) {
                licenceLintent.putExtra("extra_url", licenceUrl);
            }
            // WebViewActivity is opened even without a URL, in which case no "extra_url" extra is
            // added.
            startActivity(licenceLintent);
        }
    }

    @Override
    public void onVerifyResult(boolean loginMode) {
        // The stored mode decides the type of later code requests and logins.
        this.loginMode = loginMode;
    }

    @Override
    public void onCodeResult(String cookie, String phone, boolean isVoiceVerify) {

        // No captcha is needed: the SMS is sent at once with the session cookie of this check, in
        // the mode that onVerifyResult chose; the confirm button then logs in with that cookie.
        verifyToken = cookie;
        // The type is worked out here from the mode stored by onVerifyResult.
        loginType = loginMode ? TYPE_LOGIN : TYPE_REG;
        submitCaptchaRequest(loginType, verifyToken, phone, null, null);
    }


    @Override
    public void onCaptchaRequired(boolean captchaRequired, String token) {
        // The flag and token are stored before the dialog opens, because its image load and submit
        // both read them.
        this.captchaRequired = captchaRequired;
        this.verifyToken = token;
        try {
            showCaptchaDialog();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
