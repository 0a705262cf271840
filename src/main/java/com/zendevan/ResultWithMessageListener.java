package com.zendevan;

/**
 * 请求结果回调。包含提示信息
 * 
 */
public interface ResultWithMessageListener {
	
	/**
	 * 请求结果回调
	 * 
	 * @param result
	 *            请求结果
	 * @param message
	 *            提示信息
	 */
	public void onResult(boolean result, String message);
}
