/*
 * Debug switches that are on when a system property equals "1"; the constant is read once at class
 * load, isNewUser() on each call, and isEnabled() always returns true.
 */
package com.tordelia.pupolar.app.util;

/**
 * debug use
 */
public class DebugFlags   {
    public static final boolean DEBUG_GMBOX_ENABLED = "1"
            .equals(Utilities2.getSystemProperty("debug.haiqi.gmbox.enable", "0"));

    public static final boolean isEnabled() {
        return true;
    }

    public static boolean isNewUser() {
        return Utilities2.getSystemProperty("debug.qiqu.newuser", "0").equals("1");
    }

}
