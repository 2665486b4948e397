/*
 * Official picture card chat item, itemType 9, whose fields are filled from JSON by
 * OfficialGraphicWrapper.parseJson. A bean that was never parsed keeps nulls and zeros.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgOfficialGraphicBean extends MsgBean {
    /**
     * Read from the JSON key "img"; it becomes an empty string when the key is missing.
     */
    public String imgUrl;
    public int actionType;//跳转类型
    public String action;//跳转内容
    public String title;//标题
    public String des;//描述
    /**
     * Read as an int from the JSON key "btn"; it is 0 when the key is missing.
     */
    public int btn;
    public String btnTxt;//按钮文案

    public MsgOfficialGraphicBean() {
        super(9);
    }

    @Override
    public String toString() {
        return "MsgOfficialGraphicBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", actionType=" + actionType +
                ", action='" + action + '\'' +
                ", title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", btn=" + btn +
                ", btn_txt='" + btnTxt + '\'' +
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
