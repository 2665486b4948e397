package com.cmcm.cmgame;

/**
 * Exactly one of token and error is non-null.
 */
public interface TokenCallback {
    void onResult(String token, String error);
}
