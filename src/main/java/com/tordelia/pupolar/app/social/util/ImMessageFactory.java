/*
 * Converts between app data and IMMessage objects. createImMessage builds an outgoing message from
 * the current profile and user content, and parseImMessage rebuilds an incoming one from JSON.
 * Both keep the sender's account id in the time field, which SocialMessageFactory.fromImMessage
 * later reads as the sender. The numeric type decides how content is carried: type 2 puts it in an
 * ImageAttachment as a path, and the other handled types keep it as plain content.
 */
package com.tordelia.pupolar.app.social.util;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.im.message.Attachment;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.ImageAttachment;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.social.entity.SocialMessage;

import org.json.JSONObject;

public class ImMessageFactory {
    @NonNull
    public static IMMessageImpl createImMessage(String msgContent, int msgType, long friendId) {
        ProfileInfo profile = ProfileUtil.getInstance(AppContext.application).getCurrentProfile();
        long myUserId = profile.getAccountId();
        long sendTime = System.currentTimeMillis();
        String msgId = SocialMessage.generateMessageId();

        IMMessageImpl message = new IMMessageImpl();
        message.setMsgId(msgId);
        message.setType(msgType);
        message.setPriority(1);
        message.setExtra(profile.getNickName());
        message.setSendTime(sendTime);
        message.setTo(friendId);
        message.setFrom(1);
        // The current account id goes into the time field, while the real send time is stored
        // through setSendTime above.
        message.setTime(myUserId);

        switch (msgType) {
            case 1:
                message.setContent(msgContent);
                message.setAttachment((Attachment) null);
                break;
            case 2:
                message.setContent("");
                ImageAttachment imageAttachment = new ImageAttachment();
                // msgContent is treated as a source image path and compressed through ImageUtil,
                // with friendId as the second argument. The single returned path serves as both
                // the full image and the thumbnail, and the content is left empty.
                String newTargetPath = ImageUtil.saveCompressedImageToDir(msgContent, String.valueOf(friendId));

                imageAttachment.setFilePath(newTargetPath);
                imageAttachment.setThumbPath(newTargetPath);
                message.setAttachment(imageAttachment);
                break;
            case 5:
                message.setContent(msgContent);
                message.setAttachment((Attachment) null);
                break;
            case 9:
                message.setContent(msgContent);
                message.setAttachment((Attachment) null);
                break;
            case 12:
                message.setContent(msgContent);
                message.setAttachment((Attachment) null);
                break;
            // Any other type gets no content and no attachment, only the header fields set above.
            default:
                break;
        }

        return message;
    }

    @NonNull
    public static IMMessage parseImMessage(JSONObject json) {
        IMMessage message = new IMMessageImpl();
        // optLong and optInt return 0, and optString returns an empty string, when a key is
        // absent, so a missing field never throws.
        message.setTime(json.optLong("sender"));
        int from = json.optInt("from");
        message.setFrom(from);
        message.setMsgId(json.optString("msgId"));
        message.setState(json.optInt("reason"));
        // A from value of 2 addresses the message to the group id, read under the key gruopId as
        // spelled here. Any other value uses the sender id as the target.
        if (from == 2) {
            message.setTo(json.optLong("gruopId"));
        } else {
            message.setTo(json.optLong("sender"));
        }
        message.setType(json.optInt("type"));
        message.setExtra(json.optString("nickname"));
        json.optInt("online");
        String content = json.optString("content");

        // Types other than 1, 2, 5, 8, 9 and 12 get neither content nor attachment.
        switch (message.getType()) {
            case 1:
                message.setContent(content);
                break;
            case 12:
                message.setContent(content);
                break;
            case 2:
                ImageAttachment attachment = new ImageAttachment();
                // For type 2 the content string is used as both the thumbnail path and the file
                // path.
                attachment.setThumbPath(content);
                attachment.setFilePath(content);
                message.setAttachment(attachment);
                break;
            case 5:
                message.setContent(content);
                break;
            case 8:
            case 9:
                message.setContent(content);
                break;
        }


        return message;
    }

}
