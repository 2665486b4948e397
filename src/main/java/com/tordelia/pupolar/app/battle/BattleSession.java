package com.tordelia.pupolar.app.battle;

/**
 * Live state of one battle; registered SessionListeners are told of each state change.
 */
public interface BattleSession {

	boolean isReady();

	/**
	 * 获取此次对战的玩家数量
	 * @return  对战的玩家数量
	 */
	int getPlayerCount();

	/**
	 * 获取此次对战第几轮
	 * @return  此次对战第几轮
	 */
	int getRound();

	/**
	 * 获取此次游戏状态时间
	 * @return  剩余时间
	 */
	int getTimeLeft();


	/**
	 * 获得本次游戏对战的nickname和score
	 * @return PlayerSeat
	 */
	PlayerSeat getSelf();


	/**
	 * 移除与Controller会话监听
	 */
	void removeListener(SessionListener listener);

	/**
	 * 注册与Controller会话监听
	 */
	void addListener(SessionListener listener);

	/**
	 * 设置游戏当前状态
	 */
	void setState(int state);

	/**
	 *
	 * 挂起与Controller会话
	 */
	void disconnect();

	/**
	 * 比较玩家座位
	 */
	int compare(String s1, String s2);


	/**
	 * No-op base; onStateChanged gets a first flag, the new state and a string argument.
	 */
	class SessionListener {

		public void onStateChanged(boolean first, int state, String args) {
		}
	}

}
