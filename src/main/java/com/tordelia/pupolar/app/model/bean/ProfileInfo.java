/*
 * Holds one user's profile as plain fields with getters and setters, plus helpers that build JSON
 * strings with Gson. toJson and fromJson work only on the interests list, turning it into and out
 * of a JSON array of strings, so they carry no other profile field. getAccountData builds a
 * separate small JSON object from the account id, Build.MODEL and the clock. No method checks a
 * value or derives one field from another.
 */
package com.tordelia.pupolar.app.model.bean;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ProfileInfo {
    private int accountId;
    private String nickName;
    private int age;
    /**
     * Any int is stored as given for sex and constellation; this class sets no range or meaning
     * for them.
     */
    private int sex;
    /**
     * Birthday is text and age a separate int, and nothing here computes one from the other, so
     * they agree only if callers keep them in step.
     */
    private String birthday;
    private String introduction;
    private String career;
    private int constellation;
    private String headerImg;
    private String region;

    private String hometown;
    private String nationality;

    /**
     * 身高
     */
    private int height;

    /**
     * 个性签名
     */
    private String signature;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 兴趣爱好
     */
    private List<String> interests;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The stored list itself is returned, so edits made by the caller show up in this profile and
     * in later toJson output.
     */
    public List<String> getInterests() {
        return interests;
    }

    public String toJson() {
        // A null or empty list gives "" rather than "[]", so callers cannot tell those two cases
        // apart; a list of "music" and "art" gives the JSON array ["music","art"].
        if (interests != null && interests.size() > 0) {
            Gson gson = new Gson();
            return gson.toJson(interests);
        } else {
            return "";
        }
    }

    /**
     * The old list is replaced by whatever Gson parses; the anonymous TypeToken subclass keeps the
     * List<String> element type that erasure would otherwise drop, so elements come back as
     * Strings.
     */
    public void fromJson(String json) {
        Gson gson = new Gson();
        interests = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * This account as AccountManager.getOfflineInfo reads it: the account id, this device's model
     * and the current time.
     */
    public String getAccountData() {
        // A new object is built on each call, so the time field differs between calls for the same
        // profile; accountId 42 gives an object with n_model, then "accountId":42, then time in
        // milliseconds.
        JsonObject data = new JsonObject();
        data.addProperty("n_model", Build.MODEL);
        data.addProperty("accountId", accountId);
        data.addProperty("time", System.currentTimeMillis());
        return data.toString();
    }

    /**
     * The caller's list is kept by reference, so later changes to it flow into toJson.
     */
    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    @Override
    public String toString() {
        // Only the first ten fields are printed: hometown, nationality, height, signature, email
        // and interests are left out, and introduction and career appear without quotes.
        return "ProfileInfo{" +
                "accountId='" + accountId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                ", introduction =" + introduction +
                ", career =" + career +
                ", constellation=" + constellation +
                ", headerImg='" + headerImg + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
