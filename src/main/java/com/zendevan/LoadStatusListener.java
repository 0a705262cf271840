/*
 * Status codes, and the callback through which the SDK reports a session result and its cookie to
 * the host.
 */
package com.zendevan;

/**
 * 对外公开接口
 */

public interface LoadStatusListener {
	
	// 加载状态
	static final int STATUS_SUCCESS = 0;
	static final int STATUS_LOADING = 1;
	static final int STATUS_FAILURE = 2;
	/**
	 * 通知外部的状态
	 * 
	 * @param status
	 *            状态码
	 * @param cookie
	 *            cookie信息
	 */
	public void notifyStatus(int status, String cookie);
}
