package com.zendevan;

import com.zendevan.model.UserInfo;

/**
 * 获取用户帐户信息的回调
 * 
 */

public interface UserInfoResultListener {
	
	/**
	 * 获取用户帐户信息的回调函数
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
