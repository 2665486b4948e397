/*
 * Callback pair for reacting to an open event and a close event.
 */
package com.tordelia.pupolar.app.util;

public interface OpenCloseListener {
    void onOpen();
    void onClose();
}
