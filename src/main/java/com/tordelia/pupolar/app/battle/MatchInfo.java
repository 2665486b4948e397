package com.tordelia.pupolar.app.battle;

import java.util.List;

/**
 * Match state type returned by BattleController.getState().
 */
public interface MatchInfo {
    //房间id
    String getRoomId();

    //游戏id
    String getGameId();

    //房间拥有者
    String getOwnerId();

    //最大玩家数
    int getMaxPlayers();

    //玩家列表
    List<BattlePlayer> getPlayers();

    //房间信息
    RoomInfo getRoom();
}
