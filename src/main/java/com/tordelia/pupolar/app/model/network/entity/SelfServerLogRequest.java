/*
 * Wraps a batch of event lines that are already JSON text in one content list, so the server
 * receives an array of strings rather than nested objects.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.util.List;

/**
 * Batch of event JSON lines sent to SELF_SERVER_LOG.
 */
public class SelfServerLogRequest {

    private List<String> content;

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SelfServerLogRequest{" +
                "content=" + content +
                '}';
    }
}
