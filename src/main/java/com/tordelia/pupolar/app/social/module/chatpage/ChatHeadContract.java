/*
 * Declares the chat header's view and presenter. The presenter adds the chat user as a friend,
 * toggles invites and checks status. The view shows the profile, online, invite and friend-request
 * states.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.social.entity.UserProfile;

public class ChatHeadContract {

    interface ChatHeadView extends BaseView2<ChatHeadPresenter> {

        void showUser(UserProfile profile);
        void setOnlineState(boolean isOnline);
        void setInviteState(boolean hasInvite, boolean isPlaying);
        void showFriendRequested();

    }

    interface ChatHeadPresenter extends BasePresenter2 {
        void addFriend();
        void toggleInvite();
        void checkOnlineStatus();
        void release();
    }
}
