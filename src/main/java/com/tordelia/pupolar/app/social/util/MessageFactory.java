/*
 * Turns a stored SocialMessage into a MsgBean subtype. Each create method makes one bean subclass
 * and lets applyCommonFields fill the direction, avatar, nickname, item type, ids, send status and
 * time. It then copies or parses the type-specific part. The friend's head image URL and nickname
 * are used only when the message came from someone other than the current account; otherwise the
 * current profile supplies them.
 */
package com.tordelia.pupolar.app.social.util;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgImgBean;
import com.tordelia.pupolar.app.social.msg.MsgLowVersionBean;
import com.tordelia.pupolar.app.social.msg.MsgNoticeBean;
import com.tordelia.pupolar.app.social.msg.MsgOfficialGraphicBean;
import com.tordelia.pupolar.app.social.msg.MsgOfficialTxtBean;
import com.tordelia.pupolar.app.social.msg.MsgSideBarBean;
import com.tordelia.pupolar.app.social.msg.MsgTimeBean;
import com.tordelia.pupolar.app.social.msg.MsgTipBean;
import com.tordelia.pupolar.app.social.msg.MsgTxtBean;
import com.tordelia.pupolar.app.social.msg.MsgVoiceBean;
import com.tordelia.pupolar.app.social.msg.OfficialGraphicWrapper;
import com.tordelia.pupolar.app.social.msg.OfficialTxtWrapper;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.social.msg.VictoryMsgBean;
import com.tordelia.pupolar.app.social.msg.VictoryMsgWrapper;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class MessageFactory {
    /**
     * Direction comes from comparing the sender id with the current profile's account id. For
     * example, if the current account is 42, a message from 7 gets direction 1 and the friend's
     * avatar and name, while one from 42 gets direction 2 and the profile's own.
     */
    private static void applyCommonFields(SocialMessage msg, MsgBean bean, String friendHeadImgUrl, String friendNickName) {
        ProfileUtil profileUtil = ProfileUtil.getInstance(AppContext.application);
        if (msg.msgFromUserId != profileUtil.getCurrentProfile().getAccountId()) {
            // received from the friend
            bean.direction = 1;
            bean.headUrl = friendHeadImgUrl;
            bean.userNickName = friendNickName;
        } else {
            // sent by the current user
            bean.direction = 2;
            bean.headUrl = profileUtil.getCurrentProfile().getHeaderImg();
            bean.userNickName = profileUtil.getCurrentProfile().getNickName();
        }
        // itemType mirrors msgType as stored. The bean class is fixed by which create method the
        // caller picked, not by this value.
        bean.itemType = msg.msgType;
        bean.userId = msg.msgFromUserId;
        bean.msgId = msg.msgId;
        bean.sendStatus = msg.msgSendStatus;
        bean.createTime = msg.createTime;
    }

    @NonNull
    public static MsgBean createText(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgTxtBean bean = new MsgTxtBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        bean.msgTxt = msg.msgTxtContent;
        return bean;
    }

    @NonNull
    public static MsgBean createRich(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgImgBean bean = new MsgImgBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        // Null paths become empty strings, so the image bean never carries null paths.
        bean.msgImgThumbPath = msg.msgImgThumbPath == null ? "" : msg.msgImgThumbPath;
        bean.msgFilePath = msg.msgFilePath == null ? "" : msg.msgFilePath;
        return bean;
    }

    @NonNull
    public static MsgBean createVoice(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        // Produces a notice bean whose noticeText is the message's text content.
        MsgNoticeBean bean = new MsgNoticeBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        bean.noticeText = msg.msgTxtContent;
        return bean;
    }

    @NonNull
    public static MsgBean createImage(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        // Produces a tip bean whose tipText is the message's text content.
        MsgTipBean bean = new MsgTipBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        bean.tipText = msg.msgTxtContent;
        return bean;
    }

    @NonNull
    public static MsgBean createUnsupported(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgLowVersionBean bean = new MsgLowVersionBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        // Shows a fixed localized string from resources instead of the message content.
        bean.msgLowVersionTipTxt = AppContext.application.getString(R.string.not_support_msg_type_tip);
        return bean;
    }

    @NonNull
    public static MsgBean createVideo(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgOfficialGraphicBean bean = new MsgOfficialGraphicBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        // The wrapper is built around the bean and parses the JSON in msgTxtContent. The same bean
        // is then returned, so anything the wrapper writes ends up in it. createSticker,
        // createLocation, createCard and createFile follow this pattern, each with its own bean
        // and wrapper pair.
        OfficialGraphicWrapper graphicBean = new OfficialGraphicWrapper(bean);
        graphicBean.parseJson(msg.msgTxtContent);
        return bean;
    }

    @NonNull
    public static MsgBean createSticker(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgOfficialTxtBean bean = new MsgOfficialTxtBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        OfficialTxtWrapper officialBean = new OfficialTxtWrapper(bean);
        officialBean.parseJson(msg.msgTxtContent);
        return bean;
    }

    @NonNull
    public static MsgBean createLocation(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        VictoryMsgBean bean = new VictoryMsgBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        bean.itemType = msg.msgType;
        // SocialMessageFactory.createCardMessage stores content made by VictoryMsgWrapper.toJson,
        // and the same class parses it here.
        VictoryMsgWrapper callMsgBean = new VictoryMsgWrapper(bean);
        callMsgBean.parseJson(msg.msgTxtContent);
        return bean;
    }

    @NonNull
    public static MsgBean createCard(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        MsgSideBarBean bean = new MsgSideBarBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        // SocialMessageFactory.createCodeMessage stores content produced by
        // SideBarMsgWrapper.toJson, and the same class parses it here.
        SideBarMsgWrapper msgWrapper = new SideBarMsgWrapper(bean);
        msgWrapper.parseJson(msg.msgTxtContent);
        return bean;
    }

    @NonNull
    public static MsgBean createFile(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        // Produces a voice bean filled through VoiceMsgWrapper from the JSON content.
        MsgVoiceBean bean = new MsgVoiceBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        VoiceMsgWrapper wrapper = new VoiceMsgWrapper(bean);
        wrapper.parseJson(msg.msgTxtContent);
        return bean;
    }

    @NonNull
    public static MsgBean createSystem(SocialMessage msg, String friendHeadImgUrl, String friendNickName) {
        // Only the common fields are set; the time bean carries nothing from the message content.
        MsgTimeBean bean = new MsgTimeBean();
        applyCommonFields(msg, bean, friendHeadImgUrl, friendNickName);
        return bean;
    }

}
