/*
 * Declares a battle listener for connection changes, a friend joining and score changes.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.social.entity.UserProfile;

public interface BattleEvents {

    interface EventListener{
        void onConnectionChanged(boolean connected);
        void onFriendJoined(UserProfile user);
        void onScoreChanged(int status);
    }
}
