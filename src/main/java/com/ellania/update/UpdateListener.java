package com.ellania.update;

/**
 * 版本更新的回调接口
 *
 */
public interface UpdateListener {

    /**
     * 有更新
     */
    public void onUpdateAvailable(UpdateResponse result);

    /**
     * 最新的
     */
    public void onNoUpdate(UpdateResponse result);

    /**
     * 有更新强制更新
     */
    public void onForceUpdate(UpdateResponse result);

    /**
     * 有更新并且不提示用户
     */
    public void onUpdateIgnored(UpdateResponse result);

    /**
     * 连接失败
     */
    public void onFailure();
}
