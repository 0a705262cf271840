/*
 * Hosts CommonLoginFragment as the whole content of the page.
 */
package com.zendevan.activity;

import android.os.Bundle;

import com.zendevan.ImmersiveActivity;
import com.zendevan.fragment.CommonLoginFragment;

/**
 * 账号密码登录页，承载 CommonLoginFragment；登录成功的广播由 ImmersiveActivity 关闭本页
 */
public class LeYuLoginByAcountActivity extends ImmersiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would discard the restored fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CommonLoginFragment()).commit();
        }
    }
}
