/*
 * Saves and reads one int under a single preference key through PrefsUtil; RtcServiceImpl uses it
 * as its turn state.
 */
package com.tordelia.pupolar.app.battle.rtc;

import android.content.Context;

import com.tordelia.pupolar.app.util.PrefsUtil;

public class RtcPrefs {
	static int getTurnState(Context context) {
		return PrefsUtil.getInt(context, "rtc_turn_state");
	}

	static void setTurnState(Context context, int turn) {
		PrefsUtil.putInt(context, "rtc_turn_state", turn);
	}
}
