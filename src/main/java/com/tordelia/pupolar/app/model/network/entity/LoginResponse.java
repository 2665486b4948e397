/*
 * Holds the account data that a login reply returns, as filled by Gson. headerBanner stays raw
 * JSON text here, so code that shows the photo wall must parse it into a list.
 * AccountUpdateRequest, by contrast, sends the same banner as a List<String>. Some accessors
 * differ from their field names: headerBanner is read through getHeaderBannerJson, and gToken
 * through getgToken with the setter setGToken.
 */
package com.tordelia.pupolar.app.model.network.entity;

/**
 * The "data" object of a successful login reply (Gson). headerBanner is the JSON text of the
 * profile's photo-wall list; isNew is 1 for a newly registered account.
 */
public class LoginResponse {

    private int accountId;
    private int age;
    private String headerImg;
    private String nickName;
    private String address;
    private int sex;
    private int constellation;
    private int like;
    private String personSign;
    private String personVoice;
    /**
     * Declared as a String, so the reply must carry the banner as a string value. If the server
     * sent a real JSON array here, Gson would throw rather than convert it.
     */
    private String headerBanner;
    /**
     * Gson matches the JSON key gToken through the field name. It reads fields, not accessors, so
     * the case differences in the getter and setter names do not affect parsing.
     */
    private String gToken;
    /**
     * 1 marks a new account. 0 covers both an existing account and a reply missing the key.
     */
    private int isNew;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getPersonVoice() {
        return personVoice;
    }

    public void setPersonVoice(String personVoice) {
        this.personVoice = personVoice;
    }

    public String getHeaderBannerJson() {
        return headerBanner;
    }

    public void setHeaderBanner(String headerBanner) {
        this.headerBanner = headerBanner;
    }

    public String getgToken() {
        return gToken;
    }

    public void setGToken(String gToken) {
        this.gToken = gToken;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "accountId=" + accountId +
                ", age=" + age +
                ", headerImg=" + headerImg +
                ", nickName=" + nickName +
                ", address=" + address +
                ", sex=" + sex +
                ", constellation=" + constellation +
                ", like=" + like +
                ", personSign=" + personSign +
                ", personVoice=" + personVoice +
                ", headerBanner=" + headerBanner +
                ", gToken=" + gToken +
                ", isNew=" + isNew +
                '}';
    }
}
