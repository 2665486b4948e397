/*
 * Handles wake-up broadcasts off the main thread: each receipt is posted to one shared background
 * thread, and goAsync holds the broadcast open until that work finishes.
 */
package com.tordelia.pupolar.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.util.Logger2;

public class PushWakeUpReceiver extends BroadcastReceiver {

    /**
     * Created once when the class loads; the thread is never quit here, so every receiver instance
     * shares it for the life of the process.
     */
    private static Handler workerHandler = null;

    static {
        HandlerThread handlerThread = new HandlerThread("PushWakeUpReceiver Thread");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final PendingResult pendingResult = goAsync();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 若未展示隐私弹框 直接返回
                    if (!AccountManager.getInstance().isPrivacyPageShown()) {
                        return;
                    }

                    Logger2.debug("PushWakeUpReceiver", "onReceive action = " + intent.getAction());
                } catch (Exception e) {
                    Logger2.error("PushWakeUpReceiver", "PendingResult " + e.getMessage());
                } finally {
                    // Reached on every path, including the early return and an exception, so
                    // finish always ends the asynchronous broadcast that goAsync opened.
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        };
        workerHandler.post(runnable);
    }

}
