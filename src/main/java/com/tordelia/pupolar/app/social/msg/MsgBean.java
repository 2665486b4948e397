/*
 * Base type for chat list items. Each subclass passes a fixed itemType to the constructor: 1 text,
 * 2 image, 5 voice, 6 notice, 7 tip, 8 official text, 9 official graphic, 10 low version, 11
 * victory, 12 side bar, 13 time.
 */
package com.tordelia.pupolar.app.social.msg;

import java.util.Objects;

public class MsgBean {

    public String userNickName;
    public long userId;
    public String headUrl;
    public long createTime;

    public int itemType;
    public int direction;
    public String msgId;
    /**
     * New beans start with sendStatus 4 until a caller sets it.
     */
    public int sendStatus = 4;

    public MsgBean(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MsgBean msgBean = (MsgBean) o;
        return userId == msgBean.userId &&
                itemType == msgBean.itemType &&
                direction == msgBean.direction &&
                sendStatus == msgBean.sendStatus &&
                userNickName.equals(msgBean.userNickName) &&
                headUrl.equals(msgBean.headUrl) &&
                msgId.equals(msgBean.msgId);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields compared in equals, leaving out sendStatus, so equal beans
        // still hash alike.
        return Objects.hash(userNickName, userId, headUrl, itemType, direction, msgId);
    }

    @Override
    public String toString() {
        return "BaseMsgBean{" +
                "userNickName='" + userNickName + '\'' +
                ", userId=" + userId +
                ", headUrl='" + headUrl + '\'' +
                ", mItemType=" + itemType +
                ", mDirection=" + direction +
                ", msgId=" + msgId +
                '}';
    }
}
