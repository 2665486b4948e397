/*
 * Chat item with itemType 13 and no fields of its own. Its toString prints the inherited fields,
 * including createTime and sendStatus.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgTimeBean extends MsgBean {

    public MsgTimeBean() {
        super(13);
    }

    @Override
    public String toString() {
        return "MsgTimeBean{" +
                "userNickName='" + userNickName + '\'' +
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
