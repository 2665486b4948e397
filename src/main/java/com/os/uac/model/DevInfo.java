package com.os.uac.model;

/**
 * One device the account is logged in on: its model and the login time in milliseconds.
 */
public class DevInfo {

    public String devModel;
    public long devLoginTime;

    public DevInfo() {
    }
}
