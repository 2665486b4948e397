package com.tordelia.pupolar.app.battle.rtc;

/**
 * The engine reports here, after the call that asked for it, that this user joined or left the
 * channel; RtcServiceImpl hands an anonymous subclass to the engine.
 */
public class RtcEventHandler {
	public void onJoinChannelSuccess() {
	}

	public void onLeaveChannel() {
	}
}
