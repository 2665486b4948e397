/*
 * Text chat item, itemType 1, with the message body in msgTxt.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgTxtBean extends MsgBean {

    public String msgTxt;

    public MsgTxtBean() {
        super(1);
    }

    @Override
    public String toString() {
        // Unlike the base toString, this includes sendStatus, and it still leaves out createTime.
        return "MsgTxtBean{" +
                "msgTxt='" + msgTxt + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userId=" + userId +
                ", headUrl='" + headUrl + '\'' +
                ", mItemType=" + itemType +
                ", mDirection=" + direction +
                ", msgId=" + msgId +
                ", msgSendStatus=" + sendStatus +
                '}';
    }
}
