/*
 * Lets a logged-in user change the password. The two fields are read on each tap of the next
 * button and sent with the stored session cookie, and a SessionCallback handles the reply. A
 * success is reported through UserAccountUtils.submitAndNotify with TYPE_LOGOUT, not the TYPE_BIND
 * of the bind pages; a failure only shows the server's message.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UiHelper;
import com.zendevan.UserAccountUtils;
import com.zendevan.UserSdk;
import com.zendevan.callback.SessionCallback;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.ToastUtils;

/**
 * Changes the password of the logged-in account: old and new password, requestPasswordChange.
 */
public class ModifyPasswordActivity extends ImmersiveActivity {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_belongto_uc2345);
        findViewById(R.id.ll_content).setBackgroundColor(UserSdk.getInstance().getPageBackgroundColor());
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("修改密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPasswordInput = findViewById(R.id.et_old_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        Button nextButton = findViewById(R.id.btn_next);
        // The button's normal and pressed colours come from UserSdk's link and press colours.
        nextButton.setBackgroundDrawable(createButtonBackground(UserSdk.getInstance().getLinkColor(), UserSdk.getInstance().getButtonPressColor()));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When UiHelper.isThrottled(300L) reports true the tap is dropped, so repeated
                // taps don't send repeated requests.
                if (UiHelper.isThrottled(300L)) {
                    return;
                }
                // The cookie is read at tap time, not in onCreate, so a session saved after the
                // page opened is still used; an unset key gives "".
                String cookie = PreferenceUtils.getString(getApplication(), "Cookie");
                BaseRequest request = UserCenterApi.getInstance().requestPasswordChange(cookie,
                        oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
                // A null request means UserCenterApi built nothing; nothing is sent and the page
                // stays as it is.
                if (null != request) {
                    request.enqueueFluent(new SessionCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // super is called first in both handlers, so SessionCallback's own
                            // handling runs before this page's.
                            super.onSuccess(response);
                            UserAccountUtils.submitAndNotify(ModifyPasswordActivity.this, UserAccountUtils.TYPE_LOGOUT, "修改密码成功");
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            super.onFailure(response);
                            // An empty or missing server message shows no toast at all.
                            if (!TextUtils.isEmpty(response.msg)) {
                                ToastUtils.showLong(response.msg);
                            }
                        }
                    });
                }
            }
        });
    }
}
