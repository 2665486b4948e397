/*
 * Process-wide static cache for the game list, category tabs, ad config and per-game related-game
 * lists. Each setter drops null or empty payloads. Once a value is cached, a replacement is
 * accepted only if it came from the remote source, so local data can fill an empty slot but never
 * overwrite one. Writes and related-game access hold the class lock, while the three plain getters
 * read their fields without it.
 */
package com.cmcm.cmgame.ad;

import android.text.TextUtils;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDataCache {
    // 缓存的游戏列表
    private static CmGameSdkInfo sdkInfo;
    // 缓存的游戏分类信息
    private static CmGameClassifyTabsInfo classifyTabs;
    // 缓存的游戏广告配置信息
    private static CmGameAdConfig adConfig;

    // 相关推荐数据, 键为游戏Id
    private static Map<String, List<CmRelatedGameBean>> relatedGames = new HashMap<>();

    /**
     * 更新游戏列表信息，如果数据不合法则丢弃
     * @param sdkInfo 游戏列表信息
     */
    public static synchronized void setSdkInfo(CmGameSdkInfo sdkInfo) {
        // do-while(false) lets each failed check break straight to the end, skipping the
        // assignment.
        do {
            if (sdkInfo == null) {
                break;
            }
            if (sdkInfo.getGameList() == null) {
                break;
            }
            if (sdkInfo.getGameList().size() == 0) {
                break;
            }
            // Example: a local list that arrives after a remote one is dropped, while a remote
            // list always replaces whatever is cached.
            if (GameDataCache.sdkInfo != null && !sdkInfo.isFromRemote()) {
                break;
            }
            // 请求的数据不为空，且更新规则没有被拒绝
            GameDataCache.sdkInfo = sdkInfo;
        } while (false);
    }

    /**
     * 获取游戏列表
     * @return 游戏列表
     */
    public static CmGameSdkInfo getSdkInfo() {
        return sdkInfo;
    }

    /**
     * 更新分类信息，如果数据不合法则丢弃
     * @param classifyTabs 分类信息
     */
    public static synchronized void setClassifyTabs(CmGameClassifyTabsInfo classifyTabs) {
        do {
            if (classifyTabs == null) {
                break;
            }
            // The tab list is judged by the same rules as the game list in setSdkInfo.
            if (classifyTabs.getTabs() == null) {
                break;
            }
            if (classifyTabs.getTabs().size() == 0) {
                break;
            }
            if (GameDataCache.classifyTabs != null && !classifyTabs.isFromRemote()) {
                break;
            }
            // 请求的数据不为空，且更新规则没有被拒绝
            GameDataCache.classifyTabs = classifyTabs;
        } while (false);
    }

    /**
     * 获取分类信息
     * @return 分类信息
     */
    public static CmGameClassifyTabsInfo getClassifyTabs() {
        return classifyTabs;
    }

    /**
     * 更新广告配置信息，当配置数据不合法则丢弃
     * @param adConfig 广告配置信息
     */
    public static synchronized void setAdConfig(CmGameAdConfig adConfig) {
        do {
            if (adConfig == null) {
                break;
            }
            // The config is valid only when its inner collection has entries.
            if (adConfig.getAdConfig() == null) {
                break;
            }
            if (adConfig.getAdConfig().size() == 0) {
                break;
            }
            if (GameDataCache.adConfig != null && !adConfig.isFromRemote()) {
                break;
            }
            // 请求的数据不为空，且更新规则没有被拒绝
            GameDataCache.adConfig = adConfig;
        } while (false);
    }

    /**
     * 写入相关推荐的缓存
     * @param gameId 游戏ID
     * @param games 相关推荐的游戏信息
     */
    public static synchronized void putRelatedGames(String gameId, List<CmRelatedGameBean> games) {
        // Overwrites any list stored for the same id; unlike the other setters there is no null or
        // empty check, so null lists are stored as given.
        relatedGames.put(gameId, games);
    }

    /**
     * 获取相关推荐的游戏信息
     * @param gameId 当前游戏ID
     * @return 相关推荐的游戏信息
     */
    public static synchronized List<CmRelatedGameBean> getRelatedGames(String gameId) {
        // Returns null both when nothing was stored for the id and when a null list was stored.
        return relatedGames.get(gameId);
    }

    /**
     * 获取广告配置数据
     * @return 广告配置数据
     */
    public static CmGameAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Scans the repository list in order and returns the first match, or null. TextUtils.equals
     * treats two nulls as equal, so a null id matches the first game whose id is null.
     */
    public static GameInfo findGameById(String gameId) {
        if (GameInfoRepository.getGameInfoList() != null) {
            for (GameInfo item : GameInfoRepository.getGameInfoList()) {
                if (TextUtils.equals(gameId, item.getGameId())) {
                    return item;
                }
            }
        }
        return null;
    }
}
