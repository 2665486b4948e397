/*
 * Declares room-level actions: starting and cancelling a match, joining a room by id and password,
 * leaving it, sending invites and tearing down.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BasePresenter2;

public interface BattleRoomPresenter extends BasePresenter2 {


    void setRoomState(int state);

    void sendInvite(String invite, String key);


    void onDestroy();

    void startMatch();

    void cancelMatch();

    void joinRoom(String roomId, String roomPwd);

    void leaveRoom();


}
