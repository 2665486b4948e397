/*
 * Holds one user's login state as plain fields: openId, platform, token, data, accountId, gToken
 * and a numeric login flag, with a getter and setter for each field plus a toString that prints
 * them.
 */
package com.tordelia.pupolar.app.model.bean;

/**
 * <h2>LoginInfo</h2>
 * <p>Authentication credentials and user identity. Stores the primary auth token,
 * game-specific token, account/openId, platform type, and login state flag.</p>
 */
public class LoginInfo {
    private String openId;
    private int platform;
    private String token;
    private String data;
    /**
     * 用户账号
     */
    private int accountId;
    /**
     * 登录态 token
     */
    private String gToken;
    /**
     * 是否登录
     */
    private int isLogin;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getGToken() {
        return gToken;
    }

    public void setGToken(String gToken) {
        this.gToken = gToken;
    }

    /**
     * Returns the raw int flag rather than a boolean, so callers compare it to a number; the value
     * that means logged in is not set here.
     */
    public int isLogin() {
        return isLogin;
    }

    /**
     * Paired with isLogin(); it writes the isLogin field.
     */
    public void setLogin(int login) {
        isLogin = login;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order. accountId appears inside quotes although
        // it is an int.
        return "LoginInfo{" +
                "openId='" + openId + '\'' +
                ", platform=" + platform +
                ", token='" + token + '\'' +
                ", data='" + data + '\'' +
                ", accountId='" + accountId + '\'' +
                ", gToken='" + gToken + '\'' +
                ", isLogin=" + isLogin +
                '}';
    }
}
