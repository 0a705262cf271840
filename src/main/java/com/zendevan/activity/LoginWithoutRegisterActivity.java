/*
 * Hosts LoginByMSgFragment as the whole screen content; the page itself holds no login logic.
 */
package com.zendevan.activity;

import android.os.Bundle;

import com.zendevan.ImmersiveActivity;
import com.zendevan.fragment.LoginByMSgFragment;

/**
 * 短信验证码登录页（未注册的手机号直接注册），承载 LoginByMSgFragment；登录成功的广播由 ImmersiveActivity 关闭本页
 */
public class LoginWithoutRegisterActivity extends ImmersiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would swap in a fresh one and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LoginByMSgFragment()).commit();
        }
    }
}
