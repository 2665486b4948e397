package com.tordelia.pupolar.app.battle.rtc;

/**
 * Declares no members; RtcServiceImpl hands an anonymous subclass to the engine.
 */
public class RtcEventHandler {
}
