/*
 * Chat item with itemType 10 whose only extra field is msgLowVersionTipTxt, which stays null until
 * a caller sets it.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgLowVersionBean extends MsgBean {

    public MsgLowVersionBean() {
        super(10);
    }

    public String msgLowVersionTipTxt;
    @Override
    public String toString() {
        // Prints createTime and sendStatus as well as the base fields.
        return "MsgLowVersionBean{" +
                "msgLowVersionTipTxt='" + msgLowVersionTipTxt + '\'' +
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
