/*
 * Chat item with itemType 7 holding a single tip text.
 */
package com.tordelia.pupolar.app.social.msg;

public class MsgTipBean extends MsgBean{

    public MsgTipBean() {
        super(7);
    }

    public String tipText;
}
