package org.egret.api.update;

/**
 * Receives UpdateManager requests. When none is registered, UpdateManager only logs an error.
 */
public interface UpdateHandler {
    /**
     * 处理更新请求
     *
     * @param updateManager 更新API
     */
    void handleUpdate(UpdateManager updateManager);
}
