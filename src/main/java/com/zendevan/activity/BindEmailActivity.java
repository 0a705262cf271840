/*
 * Screen for binding an email address to the account named by the stored cookie: the user types an
 * address, requests a code, then submits both. Two text watchers keep emailValid and codeFilled
 * current and then call updateSendButton and updateBindButton. Those enable sending only for an
 * address that passes StringChecks.isEmailAddress, and binding only when both flags are set. A
 * send reply with code 200 starts a 60-second countdown driven by a Handler. A successful bind
 * hands off to UserAccountUtils.submitAndNotify, which refreshes the user info and notifies the
 * bind listener.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.StringChecks;
import com.zendevan.TitleBarView;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

public class BindEmailActivity extends ImmersiveActivity {

    private EditText emailInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button bindButton;
    private ImageView clearCodeButton;
    private TitleBarView titleBar;
    private TextView tipText;
    /**
     * Read once in onCreate, so a cookie changed while this screen is open is not used by the send
     * and bind requests.
     */
    String cookie;

    /**
     * Written only by the email watcher; together with codeFilled it decides whether the bind
     * button is enabled.
     */
    private boolean emailValid = false;
    private boolean codeFilled = false;

    /**
     * Seconds left in the current countdown: beginCountdown sets it to COUNTDOWN_SECONDS, and each
     * tick lowers it by one.
     */
    private int countdownSeconds = 0;

    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Created in onCreate without arguments, so it posts to the looper of the thread running
     * onCreate. Countdown ticks therefore run there and can update views.
     */
    private Handler handler;
    /**
     * Replaced on every startCountdown; stopCountdown cancels whichever runnable is current.
     */
    private Runnable countdownRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_belongto_uc2345);
        cookie = PreferenceUtils.getString(getApplication(), "Cookie");
        handler = new Handler();
        // initViews must run before initListeners, which attaches listeners to the fields that
        // initViews assigns.
        initViews();
        initListeners();
        findViewById(R.id.ll_content).setBackgroundColor(UserSdk.getInstance().getPageBackgroundColor());
    }

    private void initListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) || !StringChecks.isEmailAddress(editable.toString())) {
                    emailValid = false;
                } else {
                    emailValid = true;
                }
                // When the address is valid, updateSendButton also stops any running countdown, so
                // editing a valid address during a countdown re-enables sending at once.
                updateSendButton();
                updateBindButton();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty code counts as filled; its length and content are not checked
                // here.
                codeFilled = !TextUtils.isEmpty(editable);
                if (TextUtils.isEmpty(editable) || editable.length() <= 0) {
                    clearCodeButton.setVisibility(View.GONE);
                } else {
                    clearCodeButton.setVisibility(View.VISIBLE);
                }
                updateBindButton();
            }
        });

        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the code watcher above, which hides this icon and
                // disables the bind button.
                codeInput.setText("");
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends LoginConfig.projectId along with the typed address. The button stays
                // enabled until a reply with code 200 starts the countdown.
                BaseRequest request = UserCenterApi.getInstance().requestEmailCode(cookie, LoginConfig.projectId, emailInput.getText().toString());
                if (null != request) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            super.onSuccess(response);
                            ToastUtils.showLong("发送邮箱验证码（绑定）成功");
                            if (response.code == 200) {
                                startCountdown();
                            }
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            super.onFailure(response);
                            // An empty msg shows nothing, and the send button stays enabled for
                            // another try.
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtils.showLong(response.msg);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            // Only the superclass handler runs: no toast, and no countdown starts.
                            super.onError(error);
                        }
                    });
                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the cookie, project id, address and code as they read at the moment of the
                // tap.
                BaseRequest request = UserCenterApi.getInstance().requestEmailVerify(cookie, LoginConfig.projectId, emailInput.getText().toString(), codeInput.getText().toString());
                if (null != request) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            super.onSuccess(response);
                            // TYPE_BIND reports to the bind listener and shows the message, as
                            // the other bind screens do.
                            UserAccountUtils.submitAndNotify(BindEmailActivity.this, UserAccountUtils.TYPE_BIND, "绑定邮箱成功");
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            super.onFailure(response);
                            // Unlike a send failure, the msg is toasted without an emptiness
                            // check.
                            ToastUtils.showLong(response.msg);
                        }

                        @Override
                        public void onError(Exception error) {
                            super.onError(error);
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        emailInput = findViewById(R.id.etEmail);
        codeInput = findViewById(R.id.etVerifyCode);
        tipText = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        bindButton = findViewById(R.id.btnBinding);
        clearCodeButton = findViewById(R.id.img_clear_code);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定邮箱");
        titleBar.setBtnRightVisibility(View.GONE);
        tipText.setText("我没有收到邮件:\n1.请检查邮箱地址是否正确\n2.检查你的邮件垃圾箱\n3.请在邮箱设置中将“mail.example”添加到白名单后再点击\n4.若仍未收到，请稍后点击重新发送");
    }

    /**
     * The enabled background comes from the UserSdk link and press colours through
     * createButtonBackground; the disabled state uses a fixed drawable.
     */
    private void updateBindButton() {
        if (codeFilled && emailValid) {
            bindButton.setEnabled(true);
            bindButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
        } else {
            bindButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
            bindButton.setEnabled(false);
        }
    }

    /**
     * The enabled branch runs stopCountdown, then overwrites its resend label with the get-code
     * text.
     */
    private void updateSendButton() {
        if (emailValid) {
            sendCodeButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
            stopCountdown();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        } else {
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setEnabled(false);
        }
    }

    private void updateCodeButton(String phone, String country) {
        if (StringChecks.isPhoneNumber(phone)) {
            sendCodeButton.setBackgroundResource(R.color.bt_code_enable);
        } else {
            getResources().getString(R.string.login_please_enter_phone);
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
        }
    }

    protected void startCountdown() {
        // A countdown still running from an earlier send is dropped, so only one tick is pending.
        handler.removeCallbacks(countdownRunnable);
        // Each tick lowers the count before showing it. Example: beginCountdown shows 60 at once,
        // the first tick after 1000 ms shows 59, and the tick that reaches 0 stops instead of
        // reposting, about 60 seconds after the send.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                sendCodeButton.setText(countdownSeconds + "秒后重发");
                if (countdownSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                    // an address made invalid meanwhile keeps the button disabled
                    if (!emailValid) {
                        updateSendButton();
                    }
                }
            }
        };

        // Must follow the assignment above, because beginCountdown posts whatever
        // countdownRunnable currently holds.
        beginCountdown();
    }

    /**
     * Disables sending and shows the full count before the first tick. The null checks let it run
     * even if the handler or button is not yet set.
     */
    private void beginCountdown() {
        countdownSeconds = COUNTDOWN_SECONDS;
        if (null != handler) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (null != sendCodeButton) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.color.bt_code_unenable);
            sendCodeButton.setText(COUNTDOWN_SECONDS + "秒后重发");
        }
    }

    /**
     * Always re-enables the send button with the resend label and link-colour background, whatever
     * the address. A caller that needs it disabled must call updateSendButton afterwards.
     */
    private void stopCountdown() {
        if (null != handler) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (null != sendCodeButton) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable does not fire after the screen is destroyed.
        stopCountdown();
    }
}
