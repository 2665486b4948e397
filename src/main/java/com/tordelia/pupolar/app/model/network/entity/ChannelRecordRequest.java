package com.tordelia.pupolar.app.model.network.entity;

import java.util.List;

/**
 * Batch of channel event JSON lines sent to CHANNEL_RECORD (payload encrypted with the "m" key).
 */
public class ChannelRecordRequest {

    private List<String> content;

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ChannelRecordRequest{" +
                "content=" + content +
                '}';
    }
}
