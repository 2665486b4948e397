package com.os.uac.utils;

import android.content.Context;

public class TokenUtils {

    /**
     * The stored token, or "" when no one is logged in.
     */
    public static String getToken(Context context) {
        return SharePreferUtils.readToken(context);
    }
}
