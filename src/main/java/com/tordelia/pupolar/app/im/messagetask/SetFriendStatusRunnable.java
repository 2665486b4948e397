/*
 * Sets the stored send status of one stranger-DAO message, found by id, to a caller-given value
 * and writes the row back. An id with no matching row is silently ignored.
 */
package com.tordelia.pupolar.app.im.messagetask;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class SetFriendStatusRunnable implements Runnable {

    private String msgId;
    private int status;

    public SetFriendStatusRunnable(String msgId, int status) {
        this.msgId = msgId;
        this.status = status;
    }

    @Override
    public void run() {
        SocialMessage socialMessage = SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().getMessageById(msgId);
        if (socialMessage == null) {
            return;
        }
        // The status is copied as given, with no range check.
        socialMessage.msgSendStatus = status;
        SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateMessage(socialMessage);
    }

}
