/*
 * Plain serializable holder for the offline-account record that AccountManager.getOfflineInfo
 * fills from stored JSON: device model, time and account id.
 */
package com.tordelia.pupolar.app.login;

import java.io.Serializable;

public class AccountOfflineInfo implements Serializable {

    private String deviceModel;
    /**
     * Copied from the JSON key time; it is 0 when the key is absent.
     */
    private long offlineTime;
    /**
     * Copied from the JSON key accountId; it is 0 when the key is absent.
     */
    private long offlineAccountId;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public long getOfflineAccountId() {
        return offlineAccountId;
    }

    public void setOfflineAccountId(long offlineAccountId) {
        this.offlineAccountId = offlineAccountId;
    }

    @Override
    public String toString() {
        return "AccountOfflineInfo{" +
                "deviceModel='" + deviceModel + '\'' +
                ", offlineTime=" + offlineTime +
                ", offlineAccountId=" + offlineAccountId +
                '}';
    }
}
