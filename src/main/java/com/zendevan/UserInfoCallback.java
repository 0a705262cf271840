package com.zendevan;

import com.zendevan.model.UserInfo;

/**
 * 用户帐户信息回调
 * 
 */

public interface UserInfoCallback {

	/**
	 * 结果回调
	 * 
	 * @param result
	 *            结果
	 * @param userAccount
	 *            用户帐户信息结果
	 * @param cookie
	 *            登录 cookie；失败时为 null
	 */
	public void onResult(boolean result, UserInfo userAccount, String cookie);
}
