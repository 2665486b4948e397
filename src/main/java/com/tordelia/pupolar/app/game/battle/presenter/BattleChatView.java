/*
 * Declares what a chat screen shows for its presenter: a profile, a room's configuration and an
 * unread message count.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.RoomInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;

public interface BattleChatView extends BaseView2<BattleChatPresenter> {
    void showProfile(ProfileInfo profile);
    void showConfig(RoomInfo room);

    void setUnreadCount(int count);
}
