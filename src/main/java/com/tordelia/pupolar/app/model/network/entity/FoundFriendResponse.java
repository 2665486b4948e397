/*
 * Describes one player in the find-friends results, as deserialized by Gson. It mixes profile
 * fields with game statistics. It is Serializable, so an instance can be placed in a Bundle or an
 * Intent extra.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.io.Serializable;

/**
 * A player from the find-friends lists (Gson). type is set by the parser: 2 = found friend,
 * 3 = top player; godType 1 or 2 marks the top player's kind.
 */
public class FoundFriendResponse implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
     * removing a field changes that id, and the JVM then refuses to read instances serialized by a
     * build with the old shape.
     */
    private int accountId;
    private String nickName;
    private String headerImg;
    private int sex;
    private int age;
    private int godType;
    private int totalCnt;
    private int winCnt;
    /**
     * Taken as sent: nothing here derives it from winCnt and totalCnt. It can therefore disagree
     * with them; for example, 3 wins of 4 does not force 0.75.
     */
    private double winPersent;
    /**
     * An int, so if the JSON has a fractional value such as 12.5, Gson throws while parsing
     * instead of rounding.
     */
    private int distance;
    private int type;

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

    public int getGodType() {
        return godType;
    }

    public void setGodType(int godType) {
        this.godType = godType;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    public int getWinCnt() {
        return winCnt;
    }

    public void setWinCnt(int winCnt) {
        this.winCnt = winCnt;
    }

    public double getWinPersent() {
        return winPersent;
    }

    public void setWinPersent(double winPersent) {
        this.winPersent = winPersent;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints every field unquoted and in declaration order, for debugging.
     */
    @Override
    public String toString() {
        return "FoundFriendResponse{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", headerImg=" + headerImg +
                ", sex=" + sex +
                ", age=" + age +
                ", godType=" + godType +
                ", totalCnt=" + totalCnt +
                ", winCnt=" + winCnt +
                ", winPersent=" + winPersent +
                ", distance=" + distance +
                ", type=" + type +
                '}';
    }
}
