/*
 * Copies an IMMessageImpl's delivery state into the stored stranger message with the same id.
 * State 1 becomes msgSendStatus 2 and state 2 becomes 3. Any other state leaves the status as it
 * was.
 */
package com.tordelia.pupolar.app.im.messagetask;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class SyncFriendStatusRunnable implements Runnable {
    private IMMessageImpl message;

    public SyncFriendStatusRunnable(IMMessageImpl message) {
        this.message = message;
    }

    @Override
    public void run() {
        SocialMessage socialMessage = SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().getMessageById(message.getMsgId());
        if (socialMessage == null) {
            return;
        }
        if(message.getState() == 1){
            socialMessage.msgSendStatus = 2;
        }else if(message.getState() == 2){
            socialMessage.msgSendStatus = 3;
        }
        // The update runs even when the state matched neither branch, rewriting the row unchanged.
        SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateMessage(socialMessage);
    }
}
