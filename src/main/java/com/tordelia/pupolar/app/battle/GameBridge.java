/*
 * Contract for passing game, owner, room and player settings into the battle layer, reading room
 * snapshots, leaving a room and registering ValueCallback2 listeners for player and room state.
 * Each add method registers a callback to be given a value later; nearly all carry strings.
 */
package com.tordelia.pupolar.app.battle;

public interface GameBridge {

	/*************************BattleManager普通操作****************************/
	void setGameId(String gameId);

	void setOwnerId(String ownerId);

	/**
	 * 设置游戏当前状态
	 * @param state 状态
	 */
	void setMaxPlayers(int state);

	void setPlayerName(String name);

	void setRoomId(String roomId);

	RoomSnapshot getRoomSnapshot();

	RoomSnapshot getOwnerRoom();

	/*************************BattleManager普通操作****************************/
	/**
	 * 设置回调
	 */
	void setCountCallback(ValueCallback2<Integer> callback);


	/**
	 * 使玩家离开一个房间
	 */
	void leaveRoom();

	/*************************BattleManager状态注册****************************/
	//注册PlayerInfo状态
	void addNameListener(ValueCallback2<String> valueCallback);

	void addAvatarListener(ValueCallback2<String> valueCallback);

	void addLevelListener(ValueCallback2<String> valueCallback);

	//注册BattleController状态
	void addRoomListener(ValueCallback2<String> valueCallback);

	void addStateListener(ValueCallback2<String> valueCallback);

	void addTimerListener(ValueCallback2<String> valueCallback);

	/**
	 * Count values arrive as Integer, as in setCountCallback, not as strings.
	 */
	void addCountListener(ValueCallback2<Integer> valueCallback);

	void addResultListener(ValueCallback2<String> valueCallback);

	void addScoreListener(ValueCallback2<String> valueCallback);
	/*************************BattleManager状态注册****************************/
}
