/*
 * Sends config SDK debug and error messages to the log facade under the single tag
 * gamesdk_cloudcfg.
 */
package com.cmcm.cmgame.abconfig.util;

import com.cmcm.cmgame.log.LogFacade;

public class ConfigLog {
    private static final String TAG = "gamesdk_cloudcfg";

    public static void debug(String msg) {
        LogFacade.debug(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        LogFacade.error(TAG, msg, tr);
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void error(Throwable tr) {
        LogFacade.error(TAG, String.valueOf(tr.getMessage()), tr);
    }
}
