/*
 * Request body carrying only a taId, which toString also prints.
 */
package com.tordelia.pupolar.app.model.network.entity;

public class TalentGameRequest {

    private long taId;

    public long getTaId() {
        return taId;
    }

    public void setTaId(long taId) {
        this.taId = taId;
    }

    @Override
    public String toString() {
        return "TalentGameRequest{" +
                "taId=" + taId +
                '}';
    }
}
