/*
 * Supplies game data to the SDK. The game list and single lookups read GameDataCache, and the
 * recent-play history is one string in preferences. loadCachedData fills the cache from JSON files
 * on disk. getRecentGames combines the two by turning each saved id into a GameInfo and dropping
 * ids the cache does not know. addRecentGame is synchronized so that two updates cannot both read
 * the old list and lose one.
 */
package com.cmcm.cmgame;

import android.text.TextUtils;

import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.FileUtils;
import com.cmcm.cmgame.utils.PathUtils;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The games the SDK knows (from GameDataCache) and the user's recently played ones, kept newest
 * first as comma-joined ids under "key_recent_play_games".
 */
public class GameInfoRepository {
    private static final String KEY_RECENT = "key_recent_play_games";
    /**
     * Older ids past this count are dropped on each addRecentGame.
     */
    private static final int MAX_RECENT = 20;
    private static final GameInfoRepository instance = new GameInfoRepository();

    public static GameInfoRepository getInstance() {
        return instance;
    }

    public String getAppId() {
        return AppConfig2.getAppId();
    }

    public static List<GameInfo> getGameInfoList() {
        CmGameSdkInfo info = GameDataCache.getSdkInfo();
        // Null until some data has loaded, from disk or network, so callers must check for null.
        return info == null ? null : info.getGameList();
    }

    public static GameInfo getGameInfo(String gameId) {
        return GameDataCache.findGameById(gameId);
    }

    /**
     * Recently played games still in the game list, newest first.
     */
    public static List<GameInfo> getRecentGames() {
        List<GameInfo> games = new ArrayList<>();
        for (String id : getRecentGameIds()) {
            GameInfo info = getGameInfo(id);
            if (info != null) {
                games.add(info);
            }
        }
        return games;
    }

    public static synchronized void addRecentGame(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<String> ids = getRecentGameIds();
        // Removing the id first moves a replayed game to the front instead of listing it twice;
        // with "a,b,c", adding "c" gives "c,a,b".
        ids.remove(gameId);
        ids.add(0, gameId);
        // Trims from the tail, the oldest end, so at most MAX_RECENT ids remain; the twenty-first
        // id falls off.
        while (ids.size() > MAX_RECENT) {
            ids.remove(ids.size() - 1);
        }
        // The stored form is comma-joined, so an id reads back unchanged only if it contains no
        // comma.
        PreferencesUtils.putString(KEY_RECENT, TextUtils.join(",", ids));
    }

    private static List<String> getRecentGameIds() {
        String saved = PreferencesUtils.getString(KEY_RECENT, "");
        List<String> ids = new ArrayList<>();
        // The emptiness check keeps a missing value from producing one empty id. The ids are
        // copied into an ArrayList so that callers such as addRecentGame can remove and insert.
        if (!TextUtils.isEmpty(saved)) {
            ids.addAll(Arrays.asList(saved.split(",")));
        }
        return ids;
    }

    /**
     * Fills GameDataCache from the files GameDataRequest wrote last time, so the list shows before
     * the network answers. Remote data later replaces it.
     */
    static void loadCachedData() {
        File cacheDir = FileUtils.getCacheDir(AppConfig2.getContext());
        // Without a cache directory there is nothing to read, and the cache keeps whatever it
        // held.
        if (cacheDir == null) {
            return;
        }
        String dir = PathUtils.withTrailingSlash(cacheDir.getPath());
        Gson gson = new Gson();
        // One try covers all three files, so an exception while reading or parsing an earlier file
        // skips the later ones too.
        try {
            String sdkInfo = FileUtils.readString(dir + "cmgamenetinfo.json");
            // A null result leaves that part of the cache as it was.
            if (sdkInfo != null) {
                GameDataCache.setSdkInfo(gson.fromJson(sdkInfo, CmGameSdkInfo.class));
            }
            String tabs = FileUtils.readString(dir + "cmgamenet_classify_info_1.json");
            if (tabs != null) {
                GameDataCache.setClassifyTabs(gson.fromJson(tabs, CmGameClassifyTabsInfo.class));
            }
            String adConfig = FileUtils.readString(dir + "cmgamenet_ad_config.json");
            if (adConfig != null) {
                GameDataCache.setAdConfig(gson.fromJson(adConfig, CmGameAdConfig.class));
            }
        } catch (Exception e) {
            com.cmcm.cmgame.log.LogFacade.info("gamesdk_GameData", "load cached data failed", e);
        }
    }
}
