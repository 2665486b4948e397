/*
 * Holds one recommended player as parsed by Gson: profile fields plus type and distance. It is
 * Serializable, so whole entries can be put in a Bundle or an Intent extra.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.io.Serializable;

/**
 * A recommended player from LOCATION_UPDATE_URL / LOCATION_SYNC_URL (Gson). type 0 = played
 * together, 1 = nearby (distance in metres).
 */
public class FriendRecommendResponse implements Serializable {

    /**
     * accountId is an int here but a String in GameTalentResponse, so ids from the two classes
     * need a conversion before they are compared.
     */
    private int accountId;
    private String nickName;
    private String headerImg;
    private int sex;
    private int age;
    private int type;
    /**
     * If the JSON omits distance it stays 0, which reads the same as a player 0 metres away. Check
     * type before showing a distance.
     */
    private int distance;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "FriendRecommendResponse{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", headerImg=" + headerImg +
                ", sex=" + sex +
                ", age=" + age +
                ", type=" + type +
                ", distance=" + distance +
                '}';
    }
}
