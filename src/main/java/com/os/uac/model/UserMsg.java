package com.os.uac.model;

/**
 * The account's profile as handed to the app through UacReqHelper.UacCallback.userMsg.
 */
public class UserMsg {

    public String userUid;
    public String userHeadUrl;
    public String userNickName;
    public String userPhoneNum;
    /**
     * Ids of the WeChat, QQ and Weibo accounts bound to this account (empty when none).
     */
    public String userWxId;
    public String userQqId;
    public String userWbId;
    /**
     * 1 when the account has a login password, 0 when not.
     */
    public int hasPwd;
    public int accType;

    @Override
    public String toString() {
        return "UserMsg{userUid=" + userUid + ", userNickName=" + userNickName + ", hasPwd=" + hasPwd
                + ", accType=" + accType + "}";
    }
}
