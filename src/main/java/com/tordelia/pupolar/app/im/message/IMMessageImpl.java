/*
 * Plain mutable holder behind the IMMessage interface, with accessors the interface lacks:
 * getExtra, getTime, getState, setPriority and setSendTime. Setters store values as given with no
 * checks, and until they are set, numeric fields are zero and references are null.
 */
package com.tordelia.pupolar.app.im.message;

import com.tordelia.pupolar.app.im.IMMessage;

public class IMMessageImpl implements IMMessage {

    private String msgId;
    private long to;
    private int from;

    /**
     * Read by IMMessageWorker.saveReceivedMessage, which passes it to
     * SocialFriendManager.ensureStrangerInfo.
     */
    private String extra;

    private int type;
    private int priority;
    private String content;
    private long sendTime;

    /**
     * Also passed by saveReceivedMessage to ensureStrangerInfo, and used by downloadImage as the
     * name of the per-message download folder.
     */
    private long time;

    /**
     * Null for messages without an attachment. Image messages (type 2) are expected to hold an
     * ImageAttachment, which the senders cast to.
     */
    private Attachment attachment;
    private int state;

    @Override
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public void setTo(long targetuId) {
        this.to = targetuId;
    }

    @Override
    public long getTo() {
        return to;
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public Attachment getAttachment() {
        return this.attachment;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
