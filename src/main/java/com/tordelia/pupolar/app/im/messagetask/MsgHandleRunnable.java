/*
 * Stores one IM message, meant to run off the caller's thread, chosen by action. Action 2 handles
 * a received message: a stranger entry is removed, then the message type decides between a
 * database save and an image download. Action 1 removes the stranger keyed by the recipient and
 * saves the sent message. Any other action does nothing.
 */
package com.tordelia.pupolar.app.im.messagetask;

import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.IMMessageWorker;
import com.tordelia.pupolar.app.social.helper.StrangerSocialDBHelper;
import com.tordelia.pupolar.app.util.Logger2;

public class MsgHandleRunnable implements Runnable {
    private IMMessageImpl message;
    private int action;

    public MsgHandleRunnable(IMMessageImpl message, int action) {
        this.message = message;
        this.action = action;
    }

    @Override
    public void run() {
        //消息接受事件(收件箱)
        if (action == 2) {
            // Starts at -1 so an unhandled type, which never assigns it, also reaches the error
            // log below.
            long result = -1;
            //删除以前的陌生人
            long from = message.getTime();
            // The stranger entry is removed using the value of getTime().
            StrangerSocialDBHelper.getInstance().removeStranger(from);

            switch (message.getType()) {
                case 1:
                case 8:
                case 9:
                case 10:
                case 12:
                    result = IMMessageWorker.getInstance().saveReceivedMessage(message);
                    break;

                case 2:
                case 5:
                    // Image-bearing types are handed to downloadImage and return here, skipping
                    // the insert-result check below.
                    IMMessageWorker.getInstance().downloadImage(message);
                    return;
                default:
                    Logger2.error("MsgHandleRunnable", "receiveMsgInset2DB other msgType ??? .....");
                    break;

            }

            // saveReceivedMessage returning 0 or less counts as a failed insert, as does an
            // unknown type still at -1.
            if (result <= 0) {
                Logger2.error("MsgHandleRunnable", "receiveMsgInset2DB inset error .....");
            }

        //消息发送事件(发件箱)
        } else if (action == 1) {
            //删除以前的陌生人
            long to = message.getTo();
            StrangerSocialDBHelper.getInstance().removeStranger(to);

            IMMessageWorker.getInstance().saveSentMessage(message);
        }
    }
}
