/*
 * Gson model of the game list's tab layout, where each tab carries a display name and game ids
 * rather than the games themselves.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The game list's tabs, each naming the ids of its games in order.
 */
public class CmGameClassifyTabsInfo {
    @SerializedName("tabs")
    private List<TabInfo> tabs;
    /**
     * It is transient, so it is never parsed or saved, and only setFromRemote changes it.
     */
    private transient boolean fromRemote;

    public List<TabInfo> getTabs() {
        return tabs;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public static class TabInfo {
        @SerializedName("name")
        private String name;
        /**
         * Null when the JSON omits the key.
         */
        @SerializedName("game_id_list")
        private List<String> gameIdList;

        public String getName() {
            return name;
        }

        public List<String> getGameIdList() {
            return gameIdList;
        }
    }
}
