/*
 * Same two-step shape as the email change, but the first confirm unbinds the old phone with its
 * SMS code. Code sending is left to BindPhoneActivity, since requestCode is not overridden here.
 */
package com.zendevan.activity;

import android.os.Bundle;

import com.zendevan.UserAccountUtils;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.net.request.BaseRequest;

/**
 * Changes the bound phone (extra "phone"): the SMS code of the bound phone unbinds it
 * (requestPhoneUnbind), then a new phone gets a code and is bound (requestPhoneReset).
 */
public class ModifyBindedPhoneActivity extends BindPhoneActivity {

    /**
     * Set once the unbind succeeds; from then on every confirm calls requestPhoneReset with the
     * number in the field.
     */
    private boolean oldPhoneVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("验证原手机");
        bindButton.setText("下一步");
        accountInput.setText(getIntent().getStringExtra("phone"));
        // The number comes from the "phone" extra and can't be edited during the first step.
        accountInput.setEnabled(false);
    }

    @Override
    protected BaseRequest requestConfirm(String account, String code) {
        if (oldPhoneVerified) {
            return UserCenterApi.getInstance().requestPhoneReset(cookie, LoginConfig.projectId, account, code);
        }
        return UserCenterApi.getInstance().requestPhoneUnbind(cookie, LoginConfig.projectId, account, code);
    }

    @Override
    protected void onConfirmed(ApiResponse response) {
        if (oldPhoneVerified) {
            UserAccountUtils.submitAndNotify(this, UserAccountUtils.TYPE_BIND, "修改绑定手机成功");
        } else {
            // Flipped before nextStep, so the very next confirm already takes the reset branch.
            oldPhoneVerified = true;
            bindButton.setText("绑定");
            nextStep("绑定新手机", "请输入新手机号");
        }
    }
}
