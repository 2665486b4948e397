/*
 * Data holder whose setters store values unchecked, plus a natural ordering on msgTime so a list
 * of rows can go straight to Collections.sort.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

/**
 * One conversation row in the message list (card type 9) or the stranger summary row (card type
 * 12). Rows sort newest message first.
 */
public class MsgListBean extends BaseCardBean implements Comparable<MsgListBean> {
    private String name;
    private String message;
    /**
     * Display text only; the ordering never reads it.
     */
    private String time;
    private String count;
    private String headerIcon;
    private long userId;
    private long threadId;
    /**
     * The sort key; left unset it is 0, so such a row sorts after every row with a positive time.
     */
    private long msgTime;

    public MsgListBean(int cardType) {
        super(cardType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getHeaderIcon() {
        return headerIcon;
    }

    public void setHeaderIcon(String headerIcon) {
        this.headerIcon = headerIcon;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    @Override
    public int compareTo(MsgListBean other) {
        // Arguments are swapped to sort descending: for this.msgTime 200 and other.msgTime 100,
        // Long.compare(100, 200) is negative, so this row comes first. Equal times return 0, and
        // Long.compare avoids the overflow a subtraction could hit.
        return Long.compare(other.msgTime, msgTime);
    }
}
