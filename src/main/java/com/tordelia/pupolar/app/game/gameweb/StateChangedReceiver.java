/*
 * Turns analytics event reporting on or off from the broadcast's boolean extra "eventEnable"; a
 * broadcast without that extra turns reporting on, because the default is true.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordelia.pupolar.analytics.StatManager;

public class StateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean eventEnable = intent.getBooleanExtra("eventEnable", true);
        Log.e("StateChangedReceiver", "onReceive : " + intent.getAction() + ";eventEnable : " + eventEnable);
        StatManager.setEventEnabled(eventEnable);
    }
}
