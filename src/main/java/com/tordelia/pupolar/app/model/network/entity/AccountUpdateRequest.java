/*
 * Carries the editable profile fields that the account screen sends to the server. Gson writes
 * each private field under its own name, so renaming a field changes the JSON key. Nothing here
 * checks or defaults a value: unset strings and the list stay null, and unset ints stay 0.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.util.List;

/**
 * Profile update sent to ACCOUNT_UPDATE (Gson). headerBanner holds the photo-wall image urls.
 */
public class AccountUpdateRequest {

    private String address;
    private int age;
    private int constellation;
    /**
     * With Gson's default settings a null string is left out of the JSON. Age, constellation and
     * sex are primitives, so they are always sent, as 0 when never set.
     */
    private int sex;
    private String nickName;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show up in this
     * request and in toString.
     */
    private List<String> headerBanner;
    private String birthday;
    private String personVoice;
    private String personSign;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<String> getHeaderBanner() {
        return headerBanner;
    }

    public void setHeaderBanner(List<String> headerBanner) {
        this.headerBanner = headerBanner;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPersonVoice() {
        return personVoice;
    }

    public void setPersonVoice(String personVoice) {
        this.personVoice = personVoice;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    /**
     * Prints every field for logging, with headerBanner through List.toString. Values are not
     * quoted, so a null and the text "null" look the same.
     */
    @Override
    public String toString() {
        return "AccountUpdateRequest{" +
                "address=" + address +
                ", age=" + age +
                ", constellation=" + constellation +
                ", sex=" + sex +
                ", nickName=" + nickName +
                ", headerBanner=" + headerBanner +
                ", birthday=" + birthday +
                ", personVoice=" + personVoice +
                ", personSign=" + personSign +
                '}';
    }
}
