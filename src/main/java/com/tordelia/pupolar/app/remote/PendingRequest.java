/*
 * Handle for a sent request, to which a message callback can be attached.
 */
package com.tordelia.pupolar.app.remote;

public interface PendingRequest {
    void setCallback(MessageCallback callback);
}
