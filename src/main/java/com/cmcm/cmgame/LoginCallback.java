package com.cmcm.cmgame;

/**
 * Result of an SDK account login; message is null on success.
 */
public interface LoginCallback {
    void onResult(Boolean success, String message);
}
