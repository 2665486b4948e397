/*
 * Tracks only the last accepted key, in static state shared by every caller, so a call counts as a
 * duplicate only when it repeats that key within the interval.
 */
package com.tordelia.pupolar.app.util;

public class ActionThrottle {
    private static int lastKey = -1;
    private static long lastTime;
    private static long intervalMs = 1000;//必经时间间隔

    public static boolean isDuplicate(int key) {
        return isDuplicate(key, intervalMs);
    }

    public static boolean isDuplicate(int key, long intervakMs) {
        long now = System.currentTimeMillis();
        long lastTime = ActionThrottle.lastTime;
        // A rejected call leaves lastTime alone, so with 1000 ms: key 5 at t=0 passes, at t=600 is
        // dropped, at t=1100 passes; lastTime 0 means nothing was accepted yet.
        if (lastKey == key && lastTime > 0 && now - lastTime < intervakMs) {
            return true;
        }
        ActionThrottle.lastTime = now;
        ActionThrottle.lastKey = key;
        return false;
    }
}
