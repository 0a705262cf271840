/*
 * A single-method callback for going on without signing in.
 */
package com.zendevan;

/**
 * 免登录查看的回调：用户在登录页点了“暂不登录”，登录页已关闭
 */
public interface AuthListener {

    void onSkipLogin();
}
