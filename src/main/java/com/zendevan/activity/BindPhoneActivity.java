/*
 * Runs a two-request phone check on one screen. The requests and the step after success sit in
 * overridable hooks, so subclasses can change what is sent and what follows. Each button asks its
 * hook for a request, and a null request means nothing is sent. A main-thread Handler drives the
 * resend countdown, and the cookie read in onCreate goes with every request.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.callback.SessionCallback;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

/**
 * Binds a phone to the logged-in account: the user types a phone and taps send (requestPhoneVerify,
 * 60 s countdown), then types the SMS code and taps bind (requestPhoneBindCheck). The modify screens
 * reuse this page with their own requests.
 */
public class BindPhoneActivity extends ImmersiveActivity {

    protected EditText accountInput;
    protected EditText codeInput;
    protected Button sendCodeButton;
    protected Button bindButton;
    protected TitleBarView titleBar;
    /**
     * Read once in onCreate, so a cookie stored while the page is open is not picked up.
     */
    String cookie;

    /**
     * Seconds left before the send button can be used again; only the countdown methods and the
     * runnable change it.
     */
    private int countdownSeconds = 0;
    /**
     * Built in onCreate on the main thread, so the countdown runnable can update the button
     * directly.
     */
    private Handler handler;
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick removes a second and reposts itself. startCountdown shows 60, the ticks
            // show 59 down to 1, and the sixtieth tick reaches 0 and re-enables the button, about
            // 60 seconds in all.
            countdownSeconds--;
            if (countdownSeconds > 0) {
                sendCodeButton.setText(countdownSeconds + "秒后重发");
                handler.postDelayed(this, 1000);
            } else {
                stopCountdown();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_code_belongto_uc2345);
        cookie = PreferenceUtils.getString(getApplication(), "Cookie");
        handler = new Handler();
        accountInput = findViewById(R.id.et_account);
        codeInput = findViewById(R.id.etVerifyCode);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        bindButton = findViewById(R.id.btnBinding);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机");
        titleBar.setBtnRightVisibility(View.GONE);
        accountInput.setHint("请输入手机号");
        bindButton.setText("绑定");
        findViewById(R.id.ll_content).setBackgroundColor(UserSdk.getInstance().getPageBackgroundColor());
        sendCodeButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
        bindButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));

        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed phone goes to the hook. If the hook returns null, no request is made
                // and no countdown starts.
                BaseRequest request = requestCode(accountInput.getText().toString().trim());
                if (null != request) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            super.onSuccess(response);
                            ToastUtils.showLong("验证码已发送");
                            // The countdown starts only after the server accepts, so a failed send
                            // leaves the button enabled for another try.
                            startCountdown();
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            super.onFailure(response);
                            // An empty message shows no toast, so the failure then passes
                            // silently.
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtils.showLong(response.msg);
                            }
                        }
                    });
                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRequest request = requestConfirm(accountInput.getText().toString().trim(), codeInput.getText().toString().trim());
                if (null != request) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            super.onSuccess(response);
                            // The success step is a hook, so each screen decides what follows a
                            // confirmed code.
                            onConfirmed(response);
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            super.onFailure(response);
                            ToastUtils.showLong(response.msg);
                        }
                    });
                }
            }
        });
    }

    /** Sends the SMS code to the typed phone. */
    protected BaseRequest requestCode(String account) {
        return UserCenterApi.getInstance().requestPhoneVerify(cookie, LoginConfig.projectId, account);
    }

    /** Binds the phone the code was sent to. */
    protected BaseRequest requestConfirm(String account, String code) {
        return UserCenterApi.getInstance().requestPhoneBindCheck(cookie, LoginConfig.projectId, code);
    }

    /**
     * By default the bind flow ends through UserAccountUtils, with TYPE_BIND and the success text.
     */
    protected void onConfirmed(ApiResponse response) {
        UserAccountUtils.submitAndNotify(this, UserAccountUtils.TYPE_BIND, "绑定手机成功");
    }

    /** Clears the page for the second step of the modify screens. */
    protected void nextStep(String title, String hint) {
        titleBar.setTitle(title);
        // Re-enabling lets the second step type a new value even if the field was disabled before.
        accountInput.setEnabled(true);
        accountInput.setText("");
        accountInput.setHint(hint);
        codeInput.setText("");
        // Stopping the countdown lets the second step send a code at once instead of waiting out
        // the first step's timer.
        stopCountdown();
    }

    private void startCountdown() {
        countdownSeconds = 60;
        // The disabled button keeps a second countdown from starting while one runs, since each
        // start posts the runnable again.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(countdownSeconds + "秒后重发");
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void stopCountdown() {
        // With no countdown pending, this only resets the button's state and label.
        handler.removeCallbacks(countdownRunnable);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText("重新发送");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the runnable doesn't touch views after the page is destroyed.
        handler.removeCallbacks(countdownRunnable);
    }
}
