/*
 * Implements MessageService on top of the shared SocketDispatcher. Outgoing messages of types 1, 9
 * and 12 are handed to IMSender and sent at once. Image and voice messages are uploaded first and
 * sent from TextInputCallback once the upload reports a string. Incoming socket frames pass a
 * module and cmd filter, are parsed by IMMessageWorker, are fanned out to every registered
 * listener, and are then handed to IMSender for the follow-up step chosen by code.
 */
package com.tordelia.pupolar.app.im.message;

import android.content.Context;

import com.tordelia.pupolar.app.im.Callback;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.im.MessageService;
import com.tordelia.pupolar.app.remote.SocketDispatcher;
import com.tordelia.pupolar.app.remote.Subscriber;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IM 消息发送
 *
 */

public class MessageServiceImpl implements MessageService {

    private SocketDispatcher remoteManager;
    /**
     * Synchronized list, so registration can happen from any thread while frames arrive;
     * duplicates are kept.
     */
    private List<Callback<IMMessage>> listeners = Collections.synchronizedList(new ArrayList<Callback<IMMessage>>());
    private IMSender imSender;
    private IMMessageWorker messageWorker;

    public MessageServiceImpl(Context context) {
        this.remoteManager = SocketDispatcher.getInstance(context);
        this.imSender = IMSender.getInstance();
        this.messageWorker = IMMessageWorker.getInstance();
        // remoteListener is declared below, but field initializers run before this constructor
        // body, so it is already set here.
        remoteManager.addListener(remoteListener);
    }

    @Override
    public void send(IMMessage message, final SendCallback callback) {
        if (message instanceof IMMessageImpl) {
            // Types 5 and 2 defer the socket send until the upload finishes, and types 1, 9 and 12
            // send immediately; any other type is silently ignored.
            switch (message.getType()) {
                // 语音
                case 5:
                    TextInputCallback voiceCallback = new TextInputCallback(message, callback, remoteManager);
                    imSender.sendMediaAndDownload((IMMessageImpl) message, voiceCallback, true);
                    break;
                // 图片
                case 2:
                    TextInputCallback imageCallback = new TextInputCallback(message, callback, remoteManager);
                    imSender.sendAndDownload((IMMessageImpl) message, imageCallback, true);
                    break;
                case 1:
                case 9:
                case 12:
                    imSender.send((IMMessageImpl) message, true);
                    messageWorker.send(message, callback, remoteManager);
                    break;
                default:
                    break;
            }
        } else {
            Logger2.error("MessageServiceImpl", "sendMessage other message type ???");
        }
    }

    @Override
    public void registerListener(Callback<IMMessage> listener, boolean isRegister) {
        if (isRegister) {
        listeners.add(listener);
        } else {
            // Removes one matching occurrence; removing an unregistered listener does nothing.
            listeners.remove(listener);
        }
    }

    private void onMessageReceive(int code, String content) {
        Logger2.info("MessageServiceImpl", "onMessageReceive = " + content + " cmd = " + code);
        IMMessage msg = messageWorker.parseMessage(content);

        // Iterates over a copy, so a listener can unregister itself during onResult without a
        // ConcurrentModificationException.
        for (Callback<IMMessage> listener : new ArrayList<Callback<IMMessage>>(listeners)) {
            listener.onResult(msg);
        }
        if (msg instanceof IMMessageImpl) {
            // Only an IMMessageImpl reaches here. Code 3 runs the friend status sync, code 4 sends
            // a read receipt with state 1, and any other accepted code goes to sendImage.
            switch (code) {
                case 3:
                    imSender.handleMessage((IMMessageImpl) msg, true);
                    break;
                case 4:
                    imSender.sendReadReceipt(msg.getMsgId(), 1, true);
                    break;
                default:
                    imSender.sendImage((IMMessageImpl) msg, true);
                    break;
            }
        }
    }

    private Subscriber remoteListener = new Subscriber() {

        @Override
        public boolean accepts(int module, int cmd) {
            Logger2.debug("MessageServiceImpl", "isMatch : module " + module + " cmd = " + cmd);
            // Only module 2 with cmd 2, 3 or 4 is accepted.
            boolean b = (module == 2 && cmd == 2)
                    || (module == 2 && cmd == 3)
                    || (module == 2 && cmd == 4);
            Logger2.debug("MessageServiceImpl", "isMatch : " + b);
            return b;
        }

        @Override
        public void onMessage(int code, String content) {
            onMessageReceive(code, content);
        }
    };
}
