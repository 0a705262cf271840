/*
 * Screen for entering a password and sending it to the server. Intent extras phone and msgCode
 * choose which request UserCenterApi builds; the password field's watcher enables the next button
 * and clear icon only while text is present, and the eye icon flips the input between masked and
 * plain text. A tap on next, after a 300 ms throttle check, enqueues the request with a callback
 * that shows a loading dialog, stores the returned cookie and notifies UserAccountUtils on
 * success, and reports false to the SDK's logout listener with a toast on failure or error.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import okhttp3.Request;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UiHelper;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

public class SetPassWordActivity extends ImmersiveActivity {
    private TitleBarView titleBar;

    private FrameLayout clearLayout;
    EditText passwordInput;
    private Button nextButton;
    private ImageView eyeIcon;
    /**
     * Tracks which input type the field currently has; togglePasswordVisibility flips it together
     * with the eye icon.
     */
    private boolean passwordVisible = false;

    /**
     * Both stay null when the intent lacks the extras; an empty or null msgCode selects the
     * cookie-based request on next.
     */
    private String phone;
    private String msgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_reset_belongto_uc2345);

        // Without these extras (started by navigateToPasswordSet) the session's password is set.
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            msgCode = getIntent().getStringExtra("msgCode");
        }
        // The page background comes from the colour configured on UserSdk rather than from the
        // layout.
        findViewById(R.id.ll_content).setBackgroundColor(UserSdk.getInstance().getPageBackgroundColor());
        clearLayout = findViewById(R.id.iv_restpwd_clear_account_layout);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("设置登录密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetPassWordActivity.this.finish();
            }
        });
        passwordInput = findViewById(R.id.et_new_password);
        eyeIcon = findViewById(R.id.iv_pwd_reset_eye);
        nextButton = findViewById(R.id.btn_next);

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Any non-empty text shows the clear icon and enables next with the enabled
                // drawable; empty text hides it and disables next, so an empty password cannot be
                // submitted from this button.
                if (!TextUtils.isEmpty(password) && password.length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                    nextButton.setBackgroundResource(R.drawable.login_btn_enable_belongto_uc2345);
                    nextButton.setEnabled(true);
                } else {
                    clearLayout.setVisibility(View.GONE);
                    nextButton.setBackgroundResource(R.drawable.login_btn_unenable_belongto_uc2345);
                    nextButton.setEnabled(false);
                }
            }
        });
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles masked and visible password through togglePasswordVisibility.
                togglePasswordVisibility();
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which disables next; the
                // explicit hide repeats what the watcher does.
                passwordInput.setText("");
                clearLayout.setVisibility(View.GONE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap returns early, sending nothing, whenever UiHelper.isThrottled(300L)
                // returns true.
                if (UiHelper.isThrottled(300L)) {
                    return;
                }

                // Started by UserAccountUtils.navigateToPasswordSet (no SMS step before it), the
                // first password is set on the logged-in session.
                BaseRequest request = TextUtils.isEmpty(msgCode)
                        ? UserCenterApi.getInstance().requestPasswordReset(PreferenceUtils.getString(SetPassWordActivity.this, LoginConfig.cookieHeader),
                        LoginConfig.projectId, passwordInput.getText().toString())
                        : UserCenterApi.getInstance().requestPhoneCode(LoginConfig.projectId, phone,
                        passwordInput.getText().toString(), msgCode);
                // With msgCode empty the request carries the preference value stored under the
                // Cookie key, projectId and the typed password; otherwise projectId, phone,
                // password and msgCode. A null request ends the tap with no further effect.
                if (request != null) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            handleSuccess(response);
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            // onFailure is routed to handleFailure: the logout listener gets false
                            // and the server msg is shown.
                            handleFailure(response);
                        }

                        @Override
                        public void onError(Exception e) {
                            // On an exception the user sees 注册失败, the listener (if any) gets false
                            // and the loading dialog is dismissed.
                            super.onError(e);
                            ToastUtils.showShort("注册失败");
                            if (UserSdk.getInstance().getLogoutListener() != null) {
                                UserSdk.getInstance().getLogoutListener().onResult(false, null, null);
                            }
                            UiHelper.dismissLoading();
                        }

                        public void handleSuccess(ApiResponse response) {
                            // The base SessionCallback.onSuccess still runs because the overriding
                            // onSuccess only forwards here; super works in this helper because it
                            // sits in the same anonymous subclass.
                            super.onSuccess(response);
                            // The cookie from the parsed data, in the form I=value, is saved under
                            // the same Cookie key that the empty-msgCode branch reads back, before
                            // UserAccountUtils is notified with TYPE_LOGOUT and 注册成功.
                            PreferenceUtils.putString(SetPassWordActivity.this, LoginConfig.cookieHeader, response.cookie);
                            UserAccountUtils.submitAndNotify(SetPassWordActivity.this, UserAccountUtils.TYPE_LOGOUT, "注册成功");
                        }

                        public void handleFailure(ApiResponse response) {
                            // As in handleSuccess, super is SessionCallback, so the base onFailure
                            // runs before the listener and toast.
                            super.onFailure(response);
                            if (UserSdk.getInstance().getLogoutListener() != null) {
                                UserSdk.getInstance().getLogoutListener().onResult(false, null, null);
                            }
                            // response may be null, so the toast is shown only when a response was
                            // parsed.
                            if (response != null) {
                                ToastUtils.showShort(response.msg);
                            }
                            UiHelper.dismissLoading();
                        }

                        @Override
                        public void onRequest(Request request) {
                            super.onRequest(request);
                            // The loading dialog opened here is closed by handleFailure and
                            // onError.
                            UiHelper.showLoading(SetPassWordActivity.this, "正在请求服务器...");
                        }
                    });
                }
            }

        });
    }

    /**
     * 切换密码显示的状态
     */
    private void togglePasswordVisibility() {
        // Example: starting masked, the first tap sets TYPE_CLASS_TEXT with VISIBLE_PASSWORD and
        // the open eye icon; the second restores the PASSWORD variation and the closed icon.
        if (!passwordVisible) {
            eyeIcon.setImageResource(R.drawable.selector_pwd_open_belongto_uc2345);
            passwordVisible = true;
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            eyeIcon.setImageResource(R.drawable.selector_pwd_close_belongto_uc2345);
            passwordVisible = false;
        }
    }
}
