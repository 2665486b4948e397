/*
 * Contract for presenters: a startup hook and a listener-registration hook.
 */
package com.tordelia.pupolar.app.base;

public interface BasePresenter2 {
    void start();   // 用于启动一些起始工作，例如调用Model加载数据
    /**
     * 注册监听器
     */
    void registerListeners();
}
