package org.egret.api.location;

/**
 * 获取地理位置接口
 */
public interface LocationHandler {
    /**
     * 处理获取地理位置
     *
     * @param location 获取地理位置API
     */
    void handleLocation(Location2 location);
}
