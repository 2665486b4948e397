/*
 * Chat engine calls; RtcServiceImpl makes each one while holding the engine's lock.
 */
package com.tordelia.pupolar.app.battle.rtc;

public interface RtcEngine {
	void joinChat(String chat, int uid);

	boolean isConnected();

	void stopChannel();

	void leaveChat();

	void destroy();
}
