/*
 * Chat item, itemType 12; sideBarMsgTypeId selects a preset quick phrase.
 */
package com.tordelia.pupolar.app.social.msg;

/**
 * 侧边栏快捷用语卡片
 */
public class MsgSideBarBean extends MsgBean {
    public int sideBarMsgTypeId;

    public MsgSideBarBean() {
        super(12);
    }
}
