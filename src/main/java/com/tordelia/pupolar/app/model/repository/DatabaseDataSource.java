/*
 * Builds the games data from the local database: each method asks a DAO for rows, then indexes and
 * groups them in memory into the result object the data source contract returns. getHomePage,
 * getBanners and getBannerGroup run the same loop, which keys every game by its unique key and
 * starts a new group at each change of topic id, so the DAO's row order decides the groups.
 * getHomePage also gathers played games into a recent list through sortByTimestamp, and getMyGames
 * splits the player's games by source type.
 */
package com.tordelia.pupolar.app.model.repository;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.app.base.GlobalConfigLoader;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.dao.BannerDao;
import com.tordelia.pupolar.app.model.dao.BannerGameQuery;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseDataSource implements GamesRepositoryContract.GamesDataSource {
    private Context context;

    public DatabaseDataSource(Context context) {
        this.context = context;
    }

    /**
     * Groups follow runs, not distinct topics: rows with topics A, A, B, A give three groups, A
     * with two games, B with one and A with one, so rows must come sorted by topic to get one
     * group per topic.
     */
    @Override
    public GameListSnapshot getHomePage() {
        long start = System.currentTimeMillis();
        GameListSnapshot result = new GameListSnapshot();
        List<GameInfo2> games = GameDao.getGames(this.context);

        // 按主题分组并建立索引
        String previousTopic = "";
        List<GameGroup> tmpGroups = new ArrayList<>();
        Map<String, GameInfo2> tmpRecentlyGames = new HashMap<>();
        Map<String, GameInfo2> tmpAllGames = new HashMap<String, GameInfo2>();
        GameGroup tmpGroup = null;
        for (GameInfo2 gameInfo : games) {
            // When two rows share a unique key, the later one replaces the earlier in this index.
            tmpAllGames.put(gameInfo.getUniqueKey(), gameInfo);
            String topic = gameInfo.getTopicId();
            // previousTopic starts as "", so the first game opens a group unless its own topic id
            // is empty; then tmpGroup stays null and the check below leaves such games out of
            // every group until a non-empty topic appears, though they still go into the key
            // index.
            if (!previousTopic.equals(topic)) {
                tmpGroup = new GameGroup();
                tmpGroup.title = topic;
                // Each group's subtitle comes from the first game of its run; later games in the
                // run do not change it.
                tmpGroup.subtitle = gameInfo.getExtra();
                tmpGroups.add(tmpGroup);
            }
            if (tmpGroup != null) {
                tmpGroup.games.add(gameInfo);
            }
            previousTopic = topic;
            // A last play time of 0 or less counts as never played; recent games are keyed by
            // source id, so of two rows with the same source id only the later one is kept.
            if (gameInfo.getLastPlayTime() > 0) {
                tmpRecentlyGames.put(gameInfo.getSourceId(), gameInfo);
            }
        }



        // games is null when the recent list is turned off in the global config.
        result.games = sortByTimestamp(tmpRecentlyGames);
        result.gamesByKey = tmpAllGames;
        result.groups = tmpGroups;
        long end = System.currentTimeMillis();
        Logger2.debug("DatabaseModel", "query spend : " + (end - start));
        return result;
    }

    /**
     * Same grouping as getHomePage over the banner game query; only gamesByKey and groups are set
     * on the result.
     */
    @Override
    public GameListResult getBanners(){
        long start = System.currentTimeMillis();
        GameListResult result = new GameListResult();
        List<GameInfo2> list = BannerGameQuery.queryBannerGames(context);
        String previousTopic = "";
        List<GameGroup> tmpGroups = new ArrayList<>();
        Map<String, GameInfo2> tmpRecentlyGames = new HashMap<>();
        Map<String, GameInfo2> tmpAllGames = new HashMap<String, GameInfo2>();
        GameGroup tmpGroup = null;
        for (GameInfo2 gameInfo : list) {
            tmpAllGames.put(gameInfo.getUniqueKey(), gameInfo);
            String topic = gameInfo.getTopicId();
            if (!previousTopic.equals(topic)) {
                tmpGroup = new GameGroup();
                tmpGroup.title = topic;
                tmpGroup.subtitle = gameInfo.getExtra();
                tmpGroups.add(tmpGroup);
            }
            if (tmpGroup != null) {
                tmpGroup.games.add(gameInfo);
            }
            previousTopic = topic;
            if (gameInfo.getLastPlayTime() > 0) {
                tmpRecentlyGames.put(gameInfo.getSourceId(), gameInfo);
            }
        }
        result.gamesByKey = tmpAllGames;
        result.groups = tmpGroups;
        long end = System.currentTimeMillis();
        Logger2.debug("DatabaseModel", "query spend : " + (end - start));
        return result;
    }

    /**
     * Same grouping again, with rows read from BannerDao.getBanners.
     */
    @Override
    public GameListResult getBannerGroup() {
        long start = System.currentTimeMillis();
        GameListResult result = new GameListResult();
        List<GameInfo2> list = BannerDao.getBanners(this.context);
        String previousTopic = "";
        List<GameGroup> tmpGroups = new ArrayList<>();
        Map<String, GameInfo2> tmpRecentlyGames = new HashMap<>();
        Map<String, GameInfo2> tmpAllGames = new HashMap<String, GameInfo2>();
        GameGroup tmpGroup = null;
        for (GameInfo2 gameInfo : list) {
            tmpAllGames.put(gameInfo.getUniqueKey(), gameInfo);
            String topic = gameInfo.getTopicId();
            if (!previousTopic.equals(topic)) {
                tmpGroup = new GameGroup();
                tmpGroup.title = topic;
                tmpGroup.subtitle = gameInfo.getExtra();
                tmpGroups.add(tmpGroup);
            }
            if (tmpGroup != null) {
                tmpGroup.games.add(gameInfo);
            }
            previousTopic = topic;
            if (gameInfo.getLastPlayTime() > 0) {
                tmpRecentlyGames.put(gameInfo.getSourceId(), gameInfo);
            }
        }
        result.gamesByKey = tmpAllGames;
        result.groups = tmpGroups;
        long end = System.currentTimeMillis();
        Logger2.debug("DatabaseModel", "query spend : " + (end - start));
        return result;
    }

    /**
     * Reads the player's games from the local table; an empty accountId means the signed-in
     * account, whose numeric id is turned into text for the query.
     */
    @Override
    public MyGameBundle getMyGames(ResponseListener listener, String accountId){
        MyGameBundle myGameBundle = new MyGameBundle();
        if (TextUtils.isEmpty(accountId)) {
            accountId = String.valueOf(AccountManager.getInstance().getAccountId());
        }
        List<MyGameResponse> games = MyGameDao.getMyGames(context, accountId);
        // 按来源类型分类
        Map<String, MyGameResponse> tmpAllGames = new HashMap<>(); // 全部游戏
        Map<String, MyGameResponse> tmpLocalGames = new HashMap<>();
        Map<String, MyGameResponse> tmpCloudGames = new HashMap<>();

        for (int i = 0, size = games.size(); i < size; i++) {
            MyGameResponse myGameResponse = games.get(i);
            // Each game is indexed by generatorGameKey; a later row with the same key replaces the
            // earlier one here and in the source-type map, while games keeps every row.
            tmpAllGames.put(myGameResponse.generatorGameKey(), myGameResponse);
            int sourceType = myGameResponse.getSourceType();
            // Source type 0 goes to localGames and 1 to cloudGames; any other type appears only in
            // gamesByPackage and games.
            if (sourceType == 0) {
                tmpLocalGames.put(myGameResponse.generatorGameKey(), myGameResponse);
            } else if (sourceType == 1) {
                tmpCloudGames.put(myGameResponse.generatorGameKey(), myGameResponse);
            }
        }
        myGameBundle.games = games;
        myGameBundle.gamesByPackage = tmpAllGames;
        myGameBundle.localGames = tmpLocalGames;
        myGameBundle.cloudGames = tmpCloudGames;
        return myGameBundle;
    }

    /**
     * 按最后游玩时间冒泡排序，再倒序返回（最近游玩的在前）。
     */
    private List<GameInfo2> sortByTimestamp(Map<String, GameInfo2> map) {
        // Returns null, not an empty list, when the recent list is turned off or the map is null,
        // so callers must check for null; an empty map gives an empty list.
        if (!GlobalConfigLoader.getInstance().isShowRecent()) {
            return null;
        }

        if (map == null) return null;

        List<GameInfo2> list = new ArrayList<>(map.values());
        int length = list.size();
        int len = list.size();
        // 冒泡排序。
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < len - i - 1; j++) {
                if (list.get(j).getLastPlayTime() > list.get(j + 1).getLastPlayTime()) {
                    GameInfo2 info2 = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, info2);
                }
            }
        }
        // length and len both hold list.size(), so startIndex is always 0 and the view covers the
        // whole list; reversing the view reverses the backing list too, so play times 30, 10, 20
        // sort to 10, 20, 30 and are returned as 30, 20, 10.
        int startIndex = len > length ? len - length : 0;
        List<GameInfo2> subList = list.subList(startIndex, len);
        Collections.reverse(subList);
        return subList;
    }
}
