/*
 * Gson model of one related-game entry, holding only the game's id.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

public class CmRelatedGameBean {
    @SerializedName("game_id")
    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
