/*
 * Receives raw data strings and message-id/code events from a socket client.
 */
package com.tordelia.pupolar.app.remote;

public interface ClientCallback {
    void onData(String data);
    void onEvent(String msgId, int code);
}
