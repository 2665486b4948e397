package com.qk.scratch.utils;

import android.util.Log;

/**
 * Log wrapper of the scratch module; every tag gets the "[Scratch]" prefix so the module's lines
 * can be filtered together. Set ENABLE to false to silence it.
 */
public class CLog {

    public static boolean ENABLE = true;

    private static final String PREFIX = "[Scratch]";

    private static String tag(String tag) {
        return tag != null && tag.startsWith(PREFIX) ? tag : PREFIX + tag;
    }

    public static void v(String tag, String msg) {
        if (ENABLE) Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (ENABLE) Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (ENABLE) Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (ENABLE) Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (ENABLE) Log.e(tag(tag), String.valueOf(msg));
    }
}
