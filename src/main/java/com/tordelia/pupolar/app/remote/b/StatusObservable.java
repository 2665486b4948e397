/*
 * Holds one int status and tells a single listener when it changes; setting the current value
 * again does nothing.
 */
package com.tordelia.pupolar.app.remote.b;

public class StatusObservable {

    private int status = -1;

    private StatusListener listener;

    StatusObservable() {
    }

    StatusObservable(int status) {
        this.status = status;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs on the setter's thread while this lock is held, so changes are reported in
     * order and a getStatus call from another thread waits until the listener returns.
     */
    public synchronized void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            if (this.listener != null) {
                this.listener.onStatusChanged(status);
            }
        }
    }

    public synchronized int getStatus() {
        return status;
    }

    public interface StatusListener {
        void onStatusChanged(int newStatus);
    }
}
