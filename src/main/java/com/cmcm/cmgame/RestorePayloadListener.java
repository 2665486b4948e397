package com.cmcm.cmgame;

/**
 * Receives the account's restore payload whenever the server hands out a new one.
 */
public interface RestorePayloadListener {
    void onRestorePayload(String restorePayload);
}
