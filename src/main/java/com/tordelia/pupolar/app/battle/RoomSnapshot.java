/*
 * Read-only view of a room: name, owner, capacity, local player, the full player list and its
 * first player.
 */
package com.tordelia.pupolar.app.battle;

import java.util.List;

public interface RoomSnapshot {

    String getRoomName();

    String getOwnerId();

    int getMaxPlayers();

    /**
     * 获得本地玩家对象
     */
    BattlePlayer getLocalPlayer();

    /**
     * 获得房间所有玩家列表
     */
    List<BattlePlayer> getPlayers();

    /**
     * 获得房间第一个玩家
     */
    BattlePlayer getFirstPlayer();
}
