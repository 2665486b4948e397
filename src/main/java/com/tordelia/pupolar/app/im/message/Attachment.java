/*
 * Base for message attachments, carrying an int type fixed at construction.
 */
package com.tordelia.pupolar.app.im.message;

/**
 * 消息可带其他附件的消息详细类型
 *
 */

public abstract class Attachment {

    private int type;

    public Attachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
