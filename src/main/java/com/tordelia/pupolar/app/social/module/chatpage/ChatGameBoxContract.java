/*
 * Pairs a view and a presenter for the chat page's message area, and BaseView2 binds the view to
 * its presenter type.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.content.Intent;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.social.msg.MsgBean;

import java.util.List;

/**
 * Contract for the chat page's messages: text, side-bar, image and voice messages, and activity
 * results passed on from the host.
 */
public class ChatGameBoxContract {

    interface ChatGameBoxView extends BaseView2<ChatGameBoxPresenter> {

        /**
         * Takes both the profile id and the account id as strings.
         */
        void observeMessages(String profileId, String accountId);
        void startRecordTimer();

        void clearInput();
    }

    interface ChatGameBoxPresenter extends BasePresenter2 {

        boolean isInviteEnabled();
        void captureImage();

        void cancelRecordVoice();
        void startRecordVoice();
        void sendTextMessage(String messageTxt);

        void pickImageFromAlbum();
        /**
         * Takes the recorded length as an int, and sends it as a voice message.
         */
        void sendVoiceMessage(int duration);

        void release();

        /**
         * Returns the side-bar entries as MsgBean items, and sendSideBarMessage sends a side-bar
         * message by its text.
         */
        List<MsgBean> getSideBarItems();
        void sendSideBarMessage(String messageTxt);
        void deleteMessage(String messageId);
        /**
         * The host passes its activity result here unchanged, as request code, result code and
         * returned Intent.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
