package com.cmcm.cmgame.utils;

/**
 * Flag of the X5 web engine. This build plays games in the system WebView, so X5 never starts and
 * the flag stays false unless a host sets it.
 */
public class X5Helper {
    private static boolean mX5InitSuccess = false;

    public static boolean getMX5InitSuccess() {
        return mX5InitSuccess;
    }

    public static void setMX5InitSuccess(boolean success) {
        mX5InitSuccess = success;
    }
}
