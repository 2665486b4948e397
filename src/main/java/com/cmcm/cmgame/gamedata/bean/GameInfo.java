/*
 * Gson model of one game as served in the game list: its ids, display fields, tags, page URL and
 * optional per-game ad ids. Apart from the lazily created tag list, the fields keep whatever the
 * JSON held, so any of them may be null. showType and name are also set locally to build list
 * rows.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One H5 game of the SDK's game list. showType is local: 100 marks a title row in lists.
 */
public class GameInfo {
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("name")
    private String name;
    @SerializedName("icon_url_square")
    private String iconUrlSquare;
    @SerializedName("slogan")
    private String slogan;
    @SerializedName("type_tag_list")
    private List<String> typeTagList;
    @SerializedName("h5_game_url")
    private String gameUrl;
    @SerializedName("h5_extend")
    private H5Extend h5Extend;
    /**
     * It is transient, so it is 0 after parsing and is never saved; 0 means a normal game row.
     */
    private transient int showType;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrlSquare() {
        return iconUrlSquare;
    }

    public String getSlogan() {
        return slogan;
    }

    /**
     * Never null, so callers can walk it directly.
     */
    public List<String> getTypeTagList() {
        if (typeTagList == null) {
            // The new list is stored, so items a caller adds stay on this object.
            typeTagList = new ArrayList<>();
        }
        return typeTagList;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Null when the game defines no per-game ids, and inside it each id may be null on its own.
     */
    public H5Extend getH5Extend() {
        return h5Extend;
    }

    /**
     * Per-game ad ids that replace the global ones when set.
     */
    public static class H5Extend {
        @SerializedName("reward_video_id")
        private String rewardVideoID;
        @SerializedName("full_video_id")
        private String fullVideoID;
        @SerializedName("express_interaction_id")
        private String expressInteractionID;

        public String getRewardVideoID() {
            return rewardVideoID;
        }

        public String getFullVideoID() {
            return fullVideoID;
        }

        public String getExpressInteractionID() {
            return expressInteractionID;
        }
    }
}
