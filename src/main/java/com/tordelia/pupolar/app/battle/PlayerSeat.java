package com.tordelia.pupolar.app.battle;

/**
 * A player's seat, score and nickname in the current battle.
 */
public interface PlayerSeat {

	//获取座位ID
	int getSeatIndex();

	//获得分数
	int getScore();

	//获得昵称
	String getNickname();
}
