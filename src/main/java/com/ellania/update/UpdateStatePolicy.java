package com.ellania.update;

/**
 * 策略模式
 * 定义应用的各种状态的抽象，主要是三个方法
 */

public abstract class UpdateStatePolicy {
    /**
     * 清除状态
     */
    public abstract void clearUpdateState();

    /**
     * 记录忽略更新时间
     */
    public abstract void recordIgnoreTime();

    /**
     * 标记需要更新
     */
    public abstract void markNeedUpdate();
}
