/*
 * Dispatches message tasks either on the caller's thread or on the disk-IO executor, as the sync
 * flag of each method chooses. Outgoing messages run a MsgHandleRunnable; the media variants then
 * upload the local file and pass the upload result to the given InputCallback through
 * FileUploadCallback. Incoming messages and read receipts go to SyncFriendStatusRunnable and
 * SetFriendStatusRunnable. A single instance is created lazily in getInstance.
 */
package com.tordelia.pupolar.app.im.message;

import com.tordelia.pupolar.app.im.messagetask.FileUploadCallback;
import com.tordelia.pupolar.app.im.messagetask.MsgHandleRunnable;
import com.tordelia.pupolar.app.im.messagetask.SetFriendStatusRunnable;
import com.tordelia.pupolar.app.im.messagetask.SyncFriendStatusRunnable;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;
import com.tordelia.pupolar.app.util.AppExecutors2;

import java.io.File;

/**
 * IM消息发送接口
 *
 */

public class IMSender {

    private IMMessageWorker worker;
    private static volatile IMSender INSTANCE;

    private IMSender(){
        worker = IMMessageWorker.getInstance();
    }

    public synchronized static IMSender getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new IMSender();
        }

        return INSTANCE;
    }

    public void sendReadReceipt(String mid, int state, boolean sync) {
        Runnable m;
        // With sync true the task finishes before this returns; otherwise it is queued and this
        // returns at once.
        if (sync) {
            m = new SetFriendStatusRunnable(mid, state);
            m.run();
        } else {
            m = new SetFriendStatusRunnable(mid, state);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }
    }

    public void sendAndDownload(IMMessageImpl msg, InputCallback callback, boolean sync) {
        Runnable m;
        if (sync) {
            m = new MsgHandleRunnable(msg, 1);
            m.run();
        } else {
            m = new MsgHandleRunnable(msg, 1);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }

        // The upload starts right after the task, whether the task ran inline or was only queued,
        // so the two may overlap when sync is false. Only an ImageAttachment triggers an upload;
        // other messages get no InputCallback call.
        if (msg.getAttachment() instanceof ImageAttachment) {
            ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
            String path = attachment.getFilePath();
            FileUploadCallback fileCallback = new FileUploadCallback(callback);
            ApiClient.uploadLogFile(new File(path), fileCallback);
        }
    }

    public void sendMediaAndDownload(IMMessageImpl msg, InputCallback callback, boolean sync) {
        Runnable m;
        if (sync) {
            m = new MsgHandleRunnable(msg, 1);
            m.run();
        } else {
            m = new MsgHandleRunnable(msg, 1);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }

        // The local file path is read from the voice content, and this method uploads it whatever
        // the message type.
        String path = VoiceMsgWrapper.getLocalPath(msg.getContent());
        FileUploadCallback fileCallback = new FileUploadCallback(callback);
        ApiClient.uploadLogFile(new File(path), fileCallback);
    }

    public void send(IMMessageImpl msg, boolean sync) {
        Runnable m;
        if (sync) {
            m = new MsgHandleRunnable(msg, 1);
            m.run();
        } else {
            m = new MsgHandleRunnable(msg, 1);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }
    }

    public void sendImage(IMMessageImpl msg, boolean sync) {
        Runnable m;
        if (sync) {
            // Mode 2 here, while every send path uses mode 1.
            m = new MsgHandleRunnable(msg, 2);
            m.run();
        } else {
            m = new MsgHandleRunnable(msg, 2);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }
    }

    public void handleMessage(IMMessageImpl msg, boolean sync) {
        Runnable m;
        if (sync) {
            m = new SyncFriendStatusRunnable(msg);
            m.run();
        } else {
            m = new SyncFriendStatusRunnable(msg);
            AppExecutors2.getDiskIoExecutor().execute(m);
        }
    }
}
