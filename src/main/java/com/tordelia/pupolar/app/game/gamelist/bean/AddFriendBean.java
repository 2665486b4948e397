/*
 * Plain holder filled through setters with no checks: its strings stay null and both ids stay 0
 * until set. The constructor only passes cardType on to BaseCardBean, so nothing here forces the
 * value to be the friend-request type.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

/**
 * The friend-request summary row (card type 6): title, latest request text, time and the number
 * of pending requests.
 */
public class AddFriendBean extends BaseCardBean {
    private String name;
    private String message;
    private String time;
    /**
     * Held as text rather than a number, so no counting or overflow happens here; the caller
     * formats the pending total before setting it.
     */
    private String count;
    private String headerIcon;
    private long userId;
    private long threadId;

    public AddFriendBean(int cardType) {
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
}
