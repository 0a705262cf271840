/*
 * Callback interface that delivers the single boolean outcome of a check.
 */
package com.zendevan;

public interface CheckResultListener {

	/**
	 * 检查结果的回调方法
	 */
	public void onResult(boolean result);
}
