/*
 * Dispatcher listener: accepts filters by type and code, then onMessage receives code and payload.
 */
package com.tordelia.pupolar.app.remote;

public interface Subscriber {
    void onMessage(int code, String message);

    boolean accepts(int msgType, int code);
}
