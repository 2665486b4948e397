/*
 * Single-method callback that receives one message as a string.
 */
package com.tordelia.pupolar.app.remote;

public interface MessageCallback {
    void onMessage(String message);
}
