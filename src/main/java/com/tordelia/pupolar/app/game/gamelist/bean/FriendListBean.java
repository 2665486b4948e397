/*
 * Data holder for a friend or a new-friend row; the row kind lives only in the cardType passed to
 * BaseCardBean, since both kinds share these fields.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

/**
 * One friend row (card type 7) or a new-friend row (card type 8).
 */
public class FriendListBean extends BaseCardBean {
    private String name;
    private String headerIcon;
    /**
     * 0 until set, as is threadId; nothing here checks that either id names a real user or thread.
     */
    private long userId;
    private long threadId;

    public FriendListBean(int cardType) {
        super(cardType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
