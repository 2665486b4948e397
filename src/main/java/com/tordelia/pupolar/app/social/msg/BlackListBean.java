/*
 * Holds one blocked account: its id, nickname, avatar image and blackTime value. All four are set
 * once in the constructor and only read through getters, and toString prints every field.
 */
package com.tordelia.pupolar.app.social.msg;

public class BlackListBean {

    private long accountId;
    private String nickName;
    private String headerImg;
    private long blackTime;

    public BlackListBean(long accountId, String nickName, String headerImg, long blackTime) {
        this.accountId = accountId;
        this.nickName = nickName;
        this.headerImg = headerImg;
        this.blackTime = blackTime;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public long getBlackTime() {
        return blackTime;
    }

    @Override
    public String toString() {
        return "BlackListBean{" +
                "accountId=" + accountId +
                ", nickName='" + nickName + '\'' +
                ", headerImg='" + headerImg + '\'' +
                ", blackTime=" + blackTime +
                '}';
    }
}
