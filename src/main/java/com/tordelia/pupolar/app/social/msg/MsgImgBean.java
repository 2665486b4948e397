/*
 * Image chat item with itemType 2, holding the full file path and a thumbnail path.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgImgBean extends MsgBean {

    /**
     * Both paths start as empty strings rather than null.
     */
    public String msgFilePath = "";
    public String msgImgThumbPath = "";


    public MsgImgBean() {
        super(2);
    }

    @Override
    public String toString() {
        // Unlike the base toString, this also prints sendStatus.
        return "MsgImgBean{" +
                "msgFilePath='" + msgFilePath + '\'' +
                ", msgImgThumbPath='" + msgImgThumbPath + '\'' +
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
