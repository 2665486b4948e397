/*
 * Chat item with itemType 6 holding a single notice text.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgNoticeBean extends MsgBean{

    public MsgNoticeBean() {
        super(6);
    }

    public String noticeText;
}
