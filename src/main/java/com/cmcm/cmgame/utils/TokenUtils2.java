package com.cmcm.cmgame.utils;

import android.text.TextUtils;

public class TokenUtils2 {
    /**
     * A game token is valid when it is present and not the literal "null" some servers send.
     */
    public static boolean isValidToken(String token) {
        return !TextUtils.isEmpty(token) && !"null".equalsIgnoreCase(token.trim());
    }
}
