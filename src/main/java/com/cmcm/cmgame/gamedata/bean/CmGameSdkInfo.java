/*
 * Gson model of the full game list, plus a transient fromRemote flag that Gson ignores and that
 * changes only through setFromRemote.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CmGameSdkInfo {
    @SerializedName("game_list")
    private List<GameInfo> gameList;
    private transient boolean fromRemote;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }
}
