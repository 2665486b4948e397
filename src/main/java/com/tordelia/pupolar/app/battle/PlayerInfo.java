package com.tordelia.pupolar.app.battle;

/**
 * Read-only profile of a player shown in battle.
 */
public interface PlayerInfo {

	//玩家名称
	String getName();

	//玩家头像
	String getAvatar();

	//玩家级别信息
	int getLevel();
}
