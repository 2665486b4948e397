/*
 * Gson model of the ad config file, a list of slot entries that AdIdConfig searches by type.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * cmgamesdk_ad_config.json: one entry per ad slot type with its id, show probability (0..100, -1
 * unset) and, for express ads, the accepted size.
 */
public class CmGameAdConfig {
    @SerializedName("ad_config")
    private List<AdItem> adConfig;
    /**
     * It is transient, so Gson neither reads nor writes it; it changes only through setFromRemote,
     * which records where the config came from.
     */
    private transient boolean fromRemote;

    public List<AdItem> getAdConfig() {
        return adConfig;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public static class AdItem {
        @SerializedName("type")
        private String type;
        @SerializedName("id")
        private String id;
        /**
         * The initializer keeps -1 when the JSON has no "probability" key. width and height
         * default to 0, which AdIdConfig reads as having no size.
         */
        @SerializedName("probability")
        private int probability = -1;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public int getProbability() {
            return probability;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
