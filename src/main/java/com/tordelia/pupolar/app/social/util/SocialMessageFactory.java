/*
 * Builds SocialMessage records, either from scratch or by converting IMMessageImpl objects. Every
 * method fills the same set of fields: a message id, the creation time, relatedUserId set to the
 * current profile's account, a numeric msgType, the content and path fields, the sender, receiver
 * and thread ids, a read flag and a send status. Most builders treat the other party's id as both
 * sender and thread, with the current account as receiver. toSocialMessage reverses this for
 * outgoing messages, and createMessage leaves the three ids to the caller.
 */
package com.tordelia.pupolar.app.social.util;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.message.Attachment;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.ImageAttachment;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.social.msg.VictoryMsgWrapper;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class SocialMessageFactory {
    /**
     * Produces a type-13 placeholder with all text and paths empty. It appears as received from
     * the thread's id and is already marked read.
     */
    public static SocialMessage createEmptyMessage(long threadId) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        // The profile is looked up again for each field that needs it, and the same account id
        // serves as both owner and receiver.
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 13;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = "";

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgFromUserId = threadId;
        message.msgThreadId = threadId;

        message.msgIsReaded = 1;
        message.msgSendStatus = 1;
        return message;
    }

    /**
     * Builds a type-1 text message whose sender, receiver, thread and read flag all come from the
     * caller. Only the owner id is read from the profile.
     */
    public static SocialMessage createMessage(String showContent, long threadId, long fromID, long toId, int isRead) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 1;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = showContent;

        message.msgToUserId = toId;
        message.msgFromUserId = fromID;
        message.msgThreadId = threadId;

        message.msgIsReaded = isRead;
        message.msgSendStatus = 1;
        return message;
    }

    /**
     * Builds a type-6 message from userId to the current account. It is annotated to run off the
     * main thread, and its read flag depends on a friend-manager query.
     */
    @WorkerThread
    public static SocialMessage createRemoteMessage(String showContent, long userId) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 6;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = showContent;

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgFromUserId = userId;
        message.msgThreadId = userId;

        // The read flag is 1 when SocialFriendManager.hasSentRequest(userId) is true and 0
        // otherwise.
        if (SocialFriendManager.getInstance().hasSentRequest(userId)) {
            message.msgIsReaded = 1;
        } else {
            message.msgIsReaded = 0;
        }
        message.msgSendStatus = 1;
        return message;
    }

    /**
     * Builds a type-7 message that is already read. myUserId is used as the sender and thread id,
     * and the current account is the receiver.
     */
    public static SocialMessage createTypedMessage(String content, long myUserId) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 7;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = content;

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgFromUserId = myUserId;
        message.msgThreadId = myUserId;

        message.msgIsReaded = 1;
        message.msgSendStatus = 1;
        return message;
    }

    /**
     * Builds a type-11 unread message whose content is the JSON that VictoryMsgWrapper.toJson
     * builds from the three strings. MessageFactory.createLocation parses content with the same
     * wrapper class.
     */
    public static SocialMessage createCardMessage
            (@NonNull String victoryName, @NonNull String victoryFirstFriend, @NonNull String victoryJoinCount, long withUserId) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 11;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = VictoryMsgWrapper.toJson(victoryName, victoryFirstFriend, victoryJoinCount);

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgFromUserId = withUserId;
        message.msgThreadId = withUserId;

        message.msgIsReaded = 0;
        message.msgSendStatus = 1;
        return message;
    }


    /**
     * Builds a type-12 unread message whose content is SideBarMsgWrapper.toJson of the given type
     * id. MessageFactory.createCard parses content with the same wrapper class.
     */
    public static SocialMessage createCodeMessage(int sideBarMsgTypeId, long withUserId) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = 12;

        message.msgFilePath = "";
        message.msgImgThumbPath = "";
        message.msgTxtContent = SideBarMsgWrapper.toJson(sideBarMsgTypeId);

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgFromUserId = withUserId;
        message.msgThreadId = withUserId;

        message.msgIsReaded = 0;
        message.msgSendStatus = 1;
        return message;
    }


    /**
     * Stores an incoming IM message. A new local id replaces the IM message's own id, the creation
     * time is the moment of conversion, and the message starts unread.
     */
    public static SocialMessage fromImMessage(IMMessageImpl imMessage) {
        long crtTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        SocialMessage message = new SocialMessage();
        message.msgId = msgId;
        message.createTime = crtTime;
        message.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        message.msgType = imMessage.getType();

        // Types outside the listed cases keep whatever content and path values a new SocialMessage
        // has.
        switch (message.msgType) {
            case 1:
                message.msgFilePath = "";
                message.msgImgThumbPath = "";
                message.msgTxtContent = imMessage.getContent();
                break;
            case 2:
                Attachment attachment = imMessage.getAttachment();
                // Only an attachment that reports type 2 is cast to ImageAttachment; any other
                // attachment leaves the content and paths unset.
                if (attachment.getType() == 2) {
                    ImageAttachment imageAttachment = (ImageAttachment) attachment;
                    message.msgFilePath = imageAttachment.getFilePath();
                    message.msgImgThumbPath = imageAttachment.getThumbPath();
                    message.msgTxtContent = "";
                }
                break;
            case 5:
            case 8:
            case 9:
            case 10:
            case 12:
                message.msgFilePath = "";
                message.msgImgThumbPath = "";
                message.msgTxtContent = imMessage.getContent();
                break;
        }

        message.msgToUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        // getTime holds the sender's account id, as ImMessageFactory stores it, so it becomes both
        // the sender and the thread. The current account is the receiver.
        message.msgFromUserId = imMessage.getTime();
        message.msgThreadId = imMessage.getTime();

        message.msgIsReaded = 0;
        message.msgSendStatus = 1;
        return message;
    }

    /**
     * Records an outgoing IM message locally. The IM message id is kept, the current account is
     * the sender, and the recipient from getTo is both the thread and the receiver.
     */
    public static SocialMessage toSocialMessage(IMMessageImpl message) {
        SocialMessage socialMessage = new SocialMessage();
        socialMessage.msgId = message.getMsgId();
        socialMessage.msgType = message.getType();

        // Unlike fromImMessage, this switch does not handle types 8 and 10, so they and any other
        // unlisted type keep default content and paths.
        switch (message.getType()) {
            case 1:
                socialMessage.msgTxtContent = message.getContent();
                socialMessage.msgFilePath = "";
                socialMessage.msgImgThumbPath = "";
                break;
            case 2:
                socialMessage.msgTxtContent = "";
                // The instanceof check guards the cast, so a null or non-image attachment leaves
                // both paths unset.
                if (message.getAttachment() instanceof ImageAttachment) {
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    socialMessage.msgFilePath = attachment.getFilePath();
                    socialMessage.msgImgThumbPath = attachment.getThumbPath();
                }
                break;
            case 5:
                socialMessage.msgTxtContent = message.getContent();
                socialMessage.msgFilePath = "";
                socialMessage.msgImgThumbPath = "";
                break;
            case 9:
                socialMessage.msgTxtContent = message.getContent();
                socialMessage.msgFilePath = "";
                socialMessage.msgImgThumbPath = "";
                break;
            case 12:
                socialMessage.msgTxtContent = message.getContent();
                socialMessage.msgFilePath = "";
                socialMessage.msgImgThumbPath = "";
                break;
        }
        // The creation time is the time of conversion, not the IM message's send time.
        socialMessage.createTime = System.currentTimeMillis();
        socialMessage.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        //sender
        socialMessage.msgFromUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        //receiver
        socialMessage.msgThreadId = message.getTo();

        socialMessage.msgToUserId = message.getTo();
        socialMessage.msgIsReaded = 1;
        // Send status is 4 here, where every other builder in this class sets 1.
        socialMessage.msgSendStatus = 4;
        return socialMessage;
    }

}
