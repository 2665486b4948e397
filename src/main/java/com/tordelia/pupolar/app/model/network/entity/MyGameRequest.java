/*
 * Request body carrying a taId and a list of game id strings; toString prints only taId, so a
 * logged request never shows its gameIds.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.util.ArrayList;

public class MyGameRequest {

    private long taId;
    private ArrayList<String> gameIds;

    public long getTaId() {
        return taId;
    }

    public void setTaId(long taId) {
        this.taId = taId;
    }

    public void setGameIds(ArrayList<String> gameIds) {
        this.gameIds = gameIds;
    }

    public ArrayList<String> getGameIds() {
        return gameIds;
    }

    @Override
    public String toString() {
        return "MyGameRequest{" +
                "taId=" + taId +
                '}';
    }
}
