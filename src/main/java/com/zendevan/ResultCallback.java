package com.zendevan;

/**
 * 操作结果回调接口
 */
public interface ResultCallback {
    /**
     * 操作结果回调
     * @param success 操作是否成功
     * @param message 操作成功或失败时的提示信息
     */
    void onResult(boolean success, String message);
}
