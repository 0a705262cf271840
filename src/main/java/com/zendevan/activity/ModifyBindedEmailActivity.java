/*
 * Runs the two-step email change on BindPhoneActivity's form, with oldEmailVerified choosing which
 * server call a confirm makes. The first confirm checks the code sent to the old address. Its
 * success flips the flag and moves the form to the new-email step, so the next confirm binds
 * whatever address is then entered.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.text.InputType;

import com.zendevan.UserAccountUtils;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.model.UserInfo;
import com.zendevan.net.request.BaseRequest;

/**
 * Changes the bound email (extra "userInfo"): a code sent to the bound email is checked
 * (requestEmailBindCheck), then a new email gets a code and is bound (requestEmailBind).
 */
public class ModifyBindedEmailActivity extends BindPhoneActivity {

    /**
     * False until the old email's code passes and never set back, so once true every confirm goes
     * to requestEmailBind.
     */
    private boolean oldEmailVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("验证原邮箱");
        bindButton.setText("下一步");
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        if (userInfo != null) {
            accountInput.setText(userInfo.getEmail());
        }
        // The old address stays fixed; with no "userInfo" extra the field stays empty yet still
        // locked.
        accountInput.setEnabled(false);
    }

    @Override
    protected BaseRequest requestCode(String account) {
        // Both steps send their codes through the email endpoint, to whatever address the field
        // holds at that moment.
        return UserCenterApi.getInstance().requestEmailCode(cookie, LoginConfig.projectId, account);
    }

    @Override
    protected BaseRequest requestConfirm(String account, String code) {
        if (oldEmailVerified) {
            return UserCenterApi.getInstance().requestEmailBind(cookie, LoginConfig.projectId, account, code, getPackageName());
        }
        return UserCenterApi.getInstance().requestEmailBindCheck(cookie, LoginConfig.projectId, account, code);
    }

    @Override
    protected void onConfirmed(ApiResponse response) {
        if (oldEmailVerified) {
            UserAccountUtils.submitAndNotify(this, UserAccountUtils.TYPE_BIND, "修改绑定邮箱成功");
        } else {
            oldEmailVerified = true;
            bindButton.setText("绑定");
            nextStep("绑定新邮箱", "请输入新邮箱");
        }
    }
}
