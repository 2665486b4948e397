/*
 * Broadcast receiver that logs each delivery and then has the TaskTimerManager singleton reset its
 * tasks, whatever the intent holds.
 */
package com.tordelia.pupolar.app.welfare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordelia.pupolar.app.util.Logger2;

/**
 * 定时器处理器
 */
public class AlarmTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("AlarmTaskReceiver", "onReceive()");
        TaskTimerManager.getInstance().resetTasks();
    }

}
