/*
 * Looks up ad slot ids, show probabilities and express-ad sizes by slot type in the cached ad
 * config. Every public getter goes through find, which reads GameDataCache afresh on each call. A
 * config replaced later is therefore picked up at once, and nothing is cached here.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;

import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

import java.util.List;

/**
 * Reads the ad slots of the cached ad config (GameDataCache.getAdConfig()). Entry types:
 * "reward_video", "full_video", "express_interaction", "express_banner", "banner", "interaction"
 * and "express_ad" (the game-loading interstitial). Missing ids are "", missing probabilities -1
 * and missing sizes null.
 */
public class AdIdConfig {

    /**
     * A linear scan that returns the first entry whose type matches, so with duplicate types the
     * earlier entry wins. A missing config, list or match gives null, and null entries are
     * skipped.
     */
    private static CmGameAdConfig.AdItem find(String type) {
        CmGameAdConfig config = GameDataCache.getAdConfig();
        if (config == null) {
            return null;
        }
        List<CmGameAdConfig.AdItem> items = config.getAdConfig();
        if (items == null) {
            return null;
        }
        for (CmGameAdConfig.AdItem item : items) {
            if (item != null && TextUtils.equals(type, item.getType())) {
                return item;
            }
        }
        return null;
    }

    private static String id(String type) {
        CmGameAdConfig.AdItem item = find(type);
        // A matched entry with a null id is treated the same as no entry.
        return item == null || item.getId() == null ? "" : item.getId();
    }

    private static int probability(String type) {
        CmGameAdConfig.AdItem item = find(type);
        // A matched entry returns its own probability, which is -1 when the JSON omitted it, so
        // callers cannot tell an unset value from a missing entry.
        return item == null ? -1 : item.getProbability();
    }

    private static CmGameAdConfig.AdItem size(String type) {
        CmGameAdConfig.AdItem item = find(type);
        // Only the width decides here: an entry with width 100 and height 0 is still returned,
        // while width 0 gives null.
        return item == null || item.getWidth() <= 0 ? null : item;
    }

    public static String getRewardVideoId() {
        return id("reward_video");
    }

    public static String getFullVideoId() {
        return id("full_video");
    }

    public static String getExpressInteractionId() {
        return id("express_interaction");
    }

    public static String getExpressBannerId() {
        return id("express_banner");
    }

    public static String getBannerId() {
        return id("banner");
    }

    public static String getInteractionId() {
        return id("interaction");
    }

    public static int getRewardAdProbability() {
        return probability("reward_video");
    }

    public static int getBannerAdProbability() {
        return probability("banner");
    }

    public static int getInterAdProbability() {
        return probability("interaction");
    }

    public static CmGameAdConfig.AdItem getExpressAdSize() {
        return size("express_ad");
    }

    public static CmGameAdConfig.AdItem getExpressBannerSize() {
        return size("express_banner");
    }

    public static CmGameAdConfig.AdItem getExpressInteractionSize() {
        return size("express_interaction");
    }
}
