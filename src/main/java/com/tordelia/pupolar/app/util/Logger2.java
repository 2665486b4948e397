/*
 * Wraps android.util.Log so that every level prints only when DebugFlags.isEnabled() is true, all
 * under one fixed tag. The caller's type, usually its own TAG, goes into the message instead,
 * after the process id.
 */
package com.tordelia.pupolar.app.util;

import android.os.Process;
import android.util.Log;

public class Logger2 {

    public static void debug(String type, String message) {
        if (DebugFlags.isEnabled()) {
            Log.d(getTag(), formatMessage(type, message));
        }
    }

    public static void info(String type, String message) {
        if (DebugFlags.isEnabled()) {
            Log.i(getTag(), formatMessage(type, message));
        }
    }

    public static void warn(String type, String message) {
        if (DebugFlags.isEnabled()) {
            Log.w(getTag(), formatMessage(type, message));
        }
    }

    public static void error(String type, String message) {
        if (DebugFlags.isEnabled()) {
            Log.e(getTag(), formatMessage(type, message));
        }
    }

    /**
     * For example, pid 1234, type NavigateUtil and message hi give [Pid:1234][NavigateUtil] hi.
     */
    private static String formatMessage(String type, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[Pid:").append(Process.myPid()).append("]");
        builder.append("[").append(type).append("]");
        builder.append(" ").append(message);
        return builder.toString();
    }

    private static String getTag() {
        return "[QiQuGame]";
    }
}
