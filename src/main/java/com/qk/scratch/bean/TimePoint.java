package com.qk.scratch.bean;

/**
 * One refresh time of the day from /api/times/card: {"time":"12:00","count":3}. The two flags
 * are set on the client: pastFlag for a time already passed, nextFlag for the next one to come.
 */
public class TimePoint {

    private String time;
    private int count;
    private transient boolean nextFlag;
    private transient boolean pastFlag;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isNextFlag() {
        return nextFlag;
    }

    public void setNextFlag(boolean nextFlag) {
        this.nextFlag = nextFlag;
    }

    public boolean isPastFlag() {
        return pastFlag;
    }

    public void setPastFlag(boolean pastFlag) {
        this.pastFlag = pastFlag;
    }
}
