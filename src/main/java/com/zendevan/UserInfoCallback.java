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
	 * @param msg
	 *            返回信息
	 */
	public void onResult(boolean result, UserInfo userAccount, String msg);
}
