/*
 * Carries the login payload: the chosen platform with its openId and token, plus the profile
 * fields used to register or refresh the account. Gson maps each field to a key of the same name.
 * Nothing here validates or fills values, so the caller must set platform and the id fields before
 * sending.
 */
package com.tordelia.pupolar.app.model.network.entity;

/**
 * Login request sent as the payload of LOGIN / LOGIN_ALT (Gson: the field names are the wire keys).
 * platform: 1 Facebook, 2 Google, 6 visitor (device), 7 WeChat. changeAccount: 1 or 2 when
 * switching account.
 */
public class LoginRequest {

    private String headerImg;
    private int age;
    /**
     * With Gson's default settings a null string is omitted, so an unset token is simply absent
     * from the JSON rather than sent empty.
     */
    private String token;
    /**
     * An int code that is sent unchanged. A value outside the listed ones is not rejected here.
     */
    private int platform;
    private String openId;
    private String nickName;
    private int constellation;
    private int sex;
    private String address;
    private String birthday;
    /**
     * The default 0 is neither switch value, so a request whose setChangeAccount is never called
     * goes out as an ordinary login.
     */
    private int changeAccount;

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getChangeAccount() {
        return changeAccount;
    }

    public void setChangeAccount(int changeAccount) {
        this.changeAccount = changeAccount;
    }

    /**
     * Prints every field unquoted and in declaration order, for debugging.
     */
    @Override
    public String toString() {
        return "LoginRequest{" +
                "headerImg=" + headerImg +
                ", age=" + age +
                ", token=" + token +
                ", platform=" + platform +
                ", openId=" + openId +
                ", nickName=" + nickName +
                ", constellation=" + constellation +
                ", sex=" + sex +
                ", address=" + address +
                ", birthday=" + birthday +
                ", changeAccount=" + changeAccount +
                '}';
    }
}
