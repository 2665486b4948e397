package com.cmcm.cmgame.sharelib;

/**
 * What a share report is about: the game, the host's share action (scene id) and the target.
 */
public class CmShareBean {
    private String gameId;
    private int action;
    private String media = "";

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
