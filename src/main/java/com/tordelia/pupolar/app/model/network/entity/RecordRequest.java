/*
 * Describes one game event for the server: the game, an event code and the local game version,
 * each serialized under its field name.
 */
package com.tordelia.pupolar.app.model.network.entity;

/**
 * Game record sent to RECORD: event 1 = game ready, 2 = released; gVer is the local game version.
 */
public class RecordRequest {

    private String gameId;
    private int event;
    /**
     * An int, so a version must be a whole number. An unset version is sent as 0.
     */
    private int gVer;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getgVer() {
        return gVer;
    }

    public void setgVer(int gVer) {
        this.gVer = gVer;
    }

    @Override
    public String toString() {
        return "RecordRequest{" +
                "gameId=" + gameId +
                ", event=" + event +
                ", gVer=" + gVer +
                '}';
    }
}
