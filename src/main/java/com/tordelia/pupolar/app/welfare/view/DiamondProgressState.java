/*
 * Plain mutable holder for a coin count, a long timestamp, a progress value and a target. Each
 * field is read and written through its own getter and setter, with no checks and no derived
 * values.
 */
package com.tordelia.pupolar.app.welfare.view;

public class DiamondProgressState {
    private int coin;
    private long timestamp;
    private int progress;
    private int target;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
