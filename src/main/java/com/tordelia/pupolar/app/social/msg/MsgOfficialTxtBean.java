/*
 * Official text card chat item, itemType 8. OfficialTxtWrapper.parseJson fills actionType, action,
 * title and des from JSON.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgOfficialTxtBean extends MsgBean {

    public int actionType;//跳转类型
    public String action ;//跳转内容
    public String title ;
    public String des;

    /**
     * A bean that was never parsed keeps null strings and actionType 0, and toString prints them
     * as they are.
     */
    public MsgOfficialTxtBean() {
        super(8);
    }

    @Override
    public String toString() {
        return "MsgOfficialTxtBean{" +
                "actionType=" + actionType +
                ", action='" + action + '\'' +
                ", title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userId=" + userId +
                ", headUrl='" + headUrl + '\'' +
                ", createTime=" + createTime +
                ", mItemType=" + itemType +
                ", mDirection=" + direction +
                ", msgId='" + msgId + '\'' +
                ", msgSendStatus=" + sendStatus +
                '}';
    }
}
