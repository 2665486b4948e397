package org.egret.api.callback;

/**
 * 回调函数
 */
public interface Callback {
    /**
     * 当回调触发时执行的方法
     */
    void call();
}
