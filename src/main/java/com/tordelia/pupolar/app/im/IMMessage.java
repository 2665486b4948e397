package com.tordelia.pupolar.app.im;

import com.tordelia.pupolar.app.im.message.Attachment;

/**
 * IM消息
 *
 */

public interface IMMessage {

    void setMsgId(String msgId);


    String getMsgId();

    void setTo(long to);


    long getTo();

    /**
     * The sender is an int, while the receiver set through setTo is a long.
     */
    void setFrom(int from);

    int getFrom();

    void setExtra(String extra);

    void setType(int type);

    int getType();

    void setContent(String content);

    String getContent();

    /**
     * 设置时间
     * @param ms
     */
    void setTime(long ms);

    /**
     * IMMessage can be other attachment：other MessageType may has the specific  attachment detail class
     * @param attachment
     */
     void setAttachment(Attachment attachment);

    /**
     *
     * @return Attachment ，if null mean textMsg
     */
     Attachment getAttachment();

    /**
     * State can only be written through this interface; only IMMessageImpl exposes a getter for
     * it.
     */
    void setState(int state);
}
