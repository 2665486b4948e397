/*
 * Finishes an image or voice send once an earlier step supplies a string. A non-empty value is
 * written into the message as its local path, and the message then goes out through
 * IMMessageWorker.send.
 */
package com.tordelia.pupolar.app.im.message;

import android.text.TextUtils;

import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.remote.SocketDispatcher;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;

/**
 * 处理一个马上可以进行消息发送的回调,例如一个完整content的IMMessage
 *
 */

public class TextInputCallback implements InputCallback {

    private IMMessage message;
    private SendCallback callback;
    private SocketDispatcher remoteManager;

    public TextInputCallback(IMMessage message, SendCallback callback, SocketDispatcher remoteManager) {
        this.message = message;
        this.callback = callback;
        this.remoteManager = remoteManager;
    }
    @Override
    public void onInput(String content) {
        // Null or empty content reports status 1 and sends nothing. Otherwise status 0 is reported
        // right after send returns, whatever the socket later answers.
        if(!TextUtils.isEmpty(content)) {
            if (message.getType() == 2) {
                if (message.getAttachment() instanceof ImageAttachment) {
                    ImageAttachment image = (ImageAttachment) message.getAttachment();
                    // The same string is used as both the thumbnail and the full-size path.
                    image.setThumbPath(content);
                    image.setFilePath(content);
                    message.setAttachment(image);
                }
            } else if (message.getType() == 5) {
                message.setContent(VoiceMsgWrapper.setLocalPath(message.getContent(), content));
            }
            IMMessageWorker.getInstance().send(message, callback, remoteManager);
            callback.onSendResult(0);
        } else {
            callback.onSendResult(1);
        }
    }
}
