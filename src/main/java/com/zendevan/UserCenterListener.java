package com.zendevan;

/**
 * 用户中心监听，由接入方通过 UserSdk.setUserCenterListener 设置
 */
public interface UserCenterListener {
}
