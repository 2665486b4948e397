/*
 * Keeps the game lists for the home page, the banners and a user's own games. It reads them from a
 * database source and a cloud source and reports them through callbacks. Each load method wraps
 * its work in a Runnable on the disk or network executor, and callback results are mostly posted
 * back through the main-thread executor. Loaded lists are flattened into three concurrent
 * in-memory maps, which getGame checks in turn before falling back to GameDao. Remote results are
 * diffed against stored rows into insert, update and delete lists, so the database follows the
 * server data; those diffs run as later disk-executor tasks.
 */
package com.tordelia.pupolar.app.model.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.card.CardListBuilder;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.dao.BannerGameQuery;
import com.tordelia.pupolar.app.model.dao.CacheDao;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.MyGameRequest;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.CollectionUtils;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance; it keeps only the application context, so the
 * long-lived instance holds no Activity.
 */
public class GamesRepository implements GamesRepositoryContract {

    private static final String TAG = "GamesRepository";

    /**
     * Set only inside the synchronized getInstance, and kept once created.
     */
    private static GamesRepository instance = null;

    private Context appContext;
    /**
     * A DatabaseDataSource; every local load reads from it, and so do the diffs that work out
     * database changes.
     */
    private GamesDataSource localSource;
    /**
     * A CloudDataSource; only the loadRemote methods call it.
     */
    private GamesDataSource remoteSource;

    /**
     * Home-page games keyed by source id. Concurrent maps are used because executor threads refill
     * them while getGame may read from another thread.
     */
    private final Map<String,GameInfo2> localGames = new ConcurrentHashMap<>();
    /**
     * Banner games keyed by source id; loadRemoteBanners and loadLocalBanners refill it, but
     * loadRemoteBannerGroup does not.
     */
    private final Map<String,GameInfo2> bannerGames = new ConcurrentHashMap<>();
    /**
     * The user's games keyed by game id, refilled by cacheMyGames.
     */
    private final Map<String,MyGameResponse> myGameResponses = new ConcurrentHashMap<>();

    /**
     * Each flag gates one map in getGame; the matching cache method sets it to false after
     * refilling that map.
     */
    private boolean gamesStale;
    private boolean bannersStale;
    private boolean myGamesStale;

    /**
     * Holds the callback of the latest deleteMyGames call; DeleteResponseHandler reads it when the
     * reply arrives, so a second delete started before the first reply replaces the earlier
     * callback.
     */
    private DeleteCallback deleteCallback;
    /**
     * The latest callback given to loadHomePage; loadRemoteGames sends the fresh remote home page
     * to it as well.
     */
    private HomePageCallback homePageCallback;

    /**
     * A plain ArrayList with no synchronization; addListener and removeListener return this so
     * calls can be chained.
     */
    private List<GamesListener> listeners;

    private Object lock = new Object();


    public GamesRepository addListener(GamesListener listener) {
        listeners.add(listener);
        return this;
    }

    public GamesRepository removeListener(GamesListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances; the context passed
     * to any call after the first is ignored.
     */
    public static synchronized GamesRepository getInstance(Context context) {
        if (instance == null) {
            instance = new GamesRepository(context);
        }
        return instance;
    }

    /**
     * Reduces the context to the application context before either data source is built from it.
     */
    private GamesRepository(Context context) {
        listeners = new ArrayList<>();
        appContext = context.getApplicationContext();
        localSource = new DatabaseDataSource(appContext);
        remoteSource = new CloudDataSource(appContext);
    }

    /**
     * An empty remote snapshot (null, no groups, or zero groups) leaves both the memory cache and
     * the database untouched. The memory cache is filled first, then saveHomePage queues the
     * database write on the disk executor, and the latest home-page callback gets the snapshot.
     */
    public void loadRemoteGames() {
        Log.i(TAG, "getRemoteData: ");
        Runnable callable = new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "remote callable start..");
                GameListSnapshot snapshot = null;
                // This runs on the network executor, so the blocking remote fetch stays off the
                // main thread.
                snapshot = remoteSource.getHomePage();
                if(!isEmptyHomePage(snapshot)) {
                    cacheHomePage(snapshot);
                    saveHomePage(snapshot);
                    // homePageCallback is read only when the fetch ends, so the callback from the
                    // latest loadHomePage gets the result, even one registered after this call
                    // began; with none registered, nothing is delivered.
                    if (homePageCallback != null) {
                        notifyHomePage(homePageCallback, snapshot);
                    }
                }
                Logger2.debug(TAG, "remote callable end..");
            }
        };
        AppExecutors2.getNetworkExecutor().execute(callable);
    }


    /**
     * Stores the callback for later remote refreshes, then reads the stored snapshot on the disk
     * executor. An empty stored snapshot produces no callback, so the page is filled only when
     * loadRemoteGames delivers.
     */
    public void loadHomePage(final HomePageCallback callback) {

        Log.i(TAG, "getHomePageData: ");
        homePageCallback = callback;
        Runnable callable = new Runnable() {

            @Override
            public void run() {
                Logger2.debug(TAG, "local callable start..");
                GameListSnapshot snapshot = null;
                snapshot = localSource.getHomePage();
                if(!isEmptyHomePage(snapshot)) {
                    cacheHomePage(snapshot);
                    notifyHomePage(callback, snapshot);
                }
                Logger2.debug(TAG, "local callable end..");
            }
        };

        AppExecutors2.getDiskIoExecutor().execute(callable);
    }

    /**
     * Caches the remote banners in memory, then diffs them with banner type 1 against the stored
     * banners; no callback is told.
     */
    public void loadRemoteBanners() {
        Log.i(TAG, "getRemoteBannerData: ");
        Runnable callable = new Runnable() {

            @Override
            public void run() {
                Logger2.debug(TAG, "remote callable start..");
                GameListResult banners = null;
                banners =  remoteSource.getBanners();
                // A null result still clears bannerGames, because flattenBanners returns an empty
                // list for null.
                cacheBanners(banners);
                // Type 1 makes refreshBanners use localSource.getBanners as the stored side of the
                // diff.
                refreshBanners(banners,1);
                Logger2.debug(TAG, "remote callable end..");
            }
        };

        AppExecutors2.getNetworkExecutor().execute(callable);

    }

    /**
     * Unlike loadHomePage, this posts the callback even when the local result is null or empty.
     */
    public void loadLocalBanners(final BannerCallback callback) {
        Log.i(TAG, "getHomePageData: ");
        Runnable callable = new Runnable() {

            @Override
            public void run() {
                Logger2.debug(TAG, "local callable start..");
                GameListResult banners = null;
                banners = localSource.getBanners();
                cacheBanners(banners);
                notifyBanners(callback, banners);
                Logger2.debug(TAG, "local callable end..");
            }
        };

        AppExecutors2.getDiskIoExecutor().execute(callable);
    }

    /**
     * Diffs with banner type 3 against localSource.getBannerGroup; the in-memory banner map is
     * left as it is and no callback runs.
     */
    public void loadRemoteBannerGroup() {
        Log.i(TAG, "getRemoteBannerData: ");
        Runnable callable = new Runnable() {

            @Override
            public void run() {
                Logger2.debug(TAG, "remote callable start..");
                GameListResult banners = null;
                banners =  remoteSource.getBannerGroup();
                refreshBanners(banners,3);
                Logger2.debug(TAG, "remote callable end..");
            }
        };

        AppExecutors2.getNetworkExecutor().execute(callable);
    }

    /**
     * Runs on the caller's thread and reads the database directly.
     */
    public ArrayList<GameBean> getLocalBannerGames() {
        ArrayList<GameBean> gameBeen = new ArrayList<>();
        GameListResult result = localSource.getBannerGroup();
        ArrayList<String> gamesBgIconUrls = new ArrayList<>();
        ArrayList<String> gamesName = new ArrayList<>();
        ArrayList<String> gamesDescribe = new ArrayList<>();
        try{
            // A null result, null groups or zero groups give an empty list.
            if(result != null && result.groups != null && result.groups.size() > 0) {
                List<GameInfo2> games = result.groups.get(0).games;
                for (GameInfo2 gameInfo : games) {
                    gamesBgIconUrls.add(gameInfo.getBgIconUrl());
                    gamesName.add(gameInfo.getName());
                    gamesDescribe.add(gameInfo.getPlayersCount() + String.format("%s", appContext.getString(R.string.game_online_count)));
                }
                gameBeen = new ArrayList<>();
                // Cards are built from the whole result, not only the first group, and only those
                // that are GameBean are kept.
                List<BaseCardBean> gameBeens = CardListBuilder.buildHomeCards(result);
                for(BaseCardBean baseCardBean : gameBeens) {
                    if(baseCardBean instanceof GameBean) {
                        gameBeen.add((GameBean) baseCardBean);
                    }
                }
            }
        }catch (Exception e){
            Logger2.error(TAG, "onLocalBannerLoaded error is " + e.getMessage());
        }catch (Throwable e) {
            Logger2.error(TAG, "onLocalBannerLoaded Throwable is " + e.getMessage());
        }
        // Any exception or error is logged, and whatever list was built before it is returned,
        // possibly empty.
        return gameBeen;
    }

    /**
     * The callback runs on the disk-executor thread, not through the main-thread executor.
     */
    public void loadLocalMyGames(final MyGamesCallback callback, final String userId) {
        Log.i(TAG, "getMyGamesData: ");
        Runnable callable = new Runnable() {

            public void run() {
                Logger2.debug(TAG, "getMyGamesData callable start..");
                MyGameBundle onLocalRs = null;
                // Passes no listener and uses the returned bundle directly.
                onLocalRs = localSource.getMyGames(null,userId);
                cacheMyGames(onLocalRs);
                callback.onLoaded(onLocalRs);
                Logger2.debug(TAG, "getMyGamesData callable end..");
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(callable);
    }

    public void loadRemoteMyGames(final MyGamesCallback callback, final String userId) {
        Log.i(TAG, "getRemoteMyGamesData");
        Runnable callable = new Runnable() {

            @Override
            public void run() {
                // An empty userId falls back to the signed-in account id; otherwise userId must
                // parse as a long, so "42" gives 42 and a non-numeric id makes Long.parseLong
                // throw NumberFormatException on the network thread.
                long accountId = TextUtils.isEmpty(userId)? AccountManager.getInstance().getAccountId() : Long.parseLong(userId);
                // The handler gets the id as a string so it can later compare it with the
                // signed-in account id.
                ResponseListener listener = new MyGamesResponseHandler(accountId + "", callback);
                // The unmodified userId, possibly empty, goes to the remote source; the result
                // arrives through the listener, not as a return value.
                remoteSource.getMyGames(listener, userId);
            }
        };
        AppExecutors2.getNetworkExecutor().execute(callable);
    }

    /**
     * Sends only the game ids of the given games in one request; the reply goes to
     * DeleteResponseHandler, which reports through deleteCallback on the main thread.
     */
    public void deleteMyGames(final DeleteCallback callback, ArrayList<MyGameResponse> games) {
        Log.i(TAG, "deleteMyGamesData");
        deleteCallback =  callback;
        ArrayList<String> gamesIdList = new ArrayList<>();
        for (MyGameResponse game : games) {
            gamesIdList.add(game.getGameId());
        }
        MyGameRequest myGameRequest = new MyGameRequest();
        myGameRequest.setGameIds(gamesIdList);
        ApiClient.fetchRecommendGames(myGameRequest, new DeleteResponseHandler());
    }

    /**
     * A non-zero code, a missing data array, a JSONException, or onError all report null to
     * myGamesCallback on the main thread. A null response returns without any callback.
     */
    public class MyGamesResponseHandler implements ResponseListener {
        /**
         * The account id as a string; it is passed to the parser for each game and compared with
         * the signed-in account id.
         */
        private String userId;
        private final MyGamesCallback myGamesCallback;
        public MyGamesResponseHandler(String userId, MyGamesCallback callback) {
            this.userId = userId;
            this.myGamesCallback = callback;
        }

        @Override
        public void onResponse(int requestCode, Object response) {
            if(null == response) {
                return ;
            }
            String result = (String) response;
            Logger2.debug(TAG, "myGame requeset onSuccess, result = " + result);
            try {
                JSONObject resultJson = new JSONObject(result);
                // optInt gives 0 when code is absent, so a reply with no code field counts as
                // success.
                int code = resultJson.optInt("code");
                if (0 != code) {

                    // net request failed, return callback here 
                    AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            if(null != myGamesCallback) {
                                myGamesCallback.onLoaded(null);
                            }
                            
                        }
                    });
                    return ;
                }
                // optJSONArray gives null both when data is missing and when it is not an array.
                JSONArray dataArrJson = resultJson.optJSONArray("data");
                if (null == dataArrJson) {
                    // no data array in the result, notify callback here 
                    AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            if(null != myGamesCallback) {
                                myGamesCallback.onLoaded(null);
                            }
                            
                        }
                    });
                    return ;
                }

                // Keyed by generatorGameKey, so when two entries share a key, only the last one
                // parsed is kept.
                Map<String, MyGameResponse> packageGamesMap = new HashMap<>();
                for (int i = 0; i < dataArrJson.length(); i++) {
                    MyGameResponse game = ServerResultParser.parseMyGame(dataArrJson.optJSONObject(i), userId);
                    packageGamesMap.put(game.generatorGameKey(), game);
                }
                MyGameBundle bundle = new MyGameBundle();
                bundle.gamesByPackage = packageGamesMap;
                // bundle.games is set only when at least one game was parsed.
                if (packageGamesMap.size() > 0) {
                    bundle.games = new ArrayList<>(packageGamesMap.values());
                }

                // the signed-in user's games are synced to the database and reloaded from it
                if(userId.equals(AccountManager.getInstance().getAccountId() + "")) {
                    // The sync runs on the disk executor, and onRefreshed is called from that task
                    // after MyGameDao.syncGames.
                    refreshLocalMyGames(bundle, userId, new RefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            // After the sync, the rows are reloaded from the database so the
                            // callback sees the stored data rather than the parsed bundle.
                            Runnable callable = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs in a new disk-executor task queued from inside the sync
                                    // task.
                                    final MyGameBundle local = localSource.getMyGames(null,userId);
                                    {
                                        Runnable notify = new Runnable() {
                                            @Override
                                            public void run() {
                                                if(myGamesCallback != null) {
                                                    myGamesCallback.onLoaded(local);
                                                }
                                            }
                                        };
                                        // The callback is queued before cacheMyGames runs, so the
                                        // memory cache is refreshed only after the notify is
                                        // posted.
                                        AppExecutors2.getMainThreadExecutor().execute(notify);
                                        // A null bundle or null games list skips the cache and
                                        // leaves the previous entries in myGameResponses.
                                        if(null != local && null != local.games) {
                                            cacheMyGames(local);
                                        }
                                    }
                                    Logger2.debug(TAG, "local callable end..");
                                }
                            };
                            AppExecutors2.getDiskIoExecutor().execute(callable);
                        }
                    });
                }else {
                    // Another user's games skip the database and go straight from the parsed
                    // bundle, on whatever thread called onResponse rather than through the
                    // main-thread executor.
                    if(myGamesCallback != null) {
                        myGamesCallback.onLoaded(bundle);
                    }
                }
            } catch (JSONException e) {
                Logger2.error(TAG, e.getMessage());
                AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        if(null != myGamesCallback) {
                            myGamesCallback.onLoaded(null);
                        }
                    }
                });
            }
            Logger2.debug(TAG, "myGame requeset onSuccess end");

        }

        @Override
        public void onError(int requestCode, Object error){
            AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                @Override
                public void run() {
                    if(null != myGamesCallback) {
                        myGamesCallback.onLoaded(null);
                    }
                    
                }
            });
            Logger2.error(TAG, "errcode = " + requestCode + " msg = " + error);
        }
    }

    /**
     * Turns the delete reply into a boolean for deleteCallback. It reports true only for a parsed
     * reply whose code is 0 or absent, and false for any other code, any exception or onError.
     * Each result is posted to the main thread, and a null response posts nothing.
     */
    private class DeleteResponseHandler implements ResponseListener {

        @Override
        public void onResponse(int requestCode, Object response) {
            if (null == response) {
                return;
            }
            String result = (String) response;
            Logger2.debug(TAG, result);
            try {
                JSONObject resultJson = new JSONObject(result);
                int code = resultJson.optInt("code");
                if (0 == code) {
                    Runnable notify = new Runnable() {
                        @Override
                        public void run() {
                            // deleteCallback is read when this task runs, so a later deleteMyGames
                            // call may already have replaced it.
                            if(deleteCallback != null) {
                                deleteCallback.onDeleted(true);
                            }
                        }
                    };
                    AppExecutors2.getMainThreadExecutor().execute(notify);
                }else {
                    Runnable notify = new Runnable() {
                        @Override
                        public void run() {
                            if(deleteCallback != null) {
                                deleteCallback.onDeleted(false);
                            }
                        }
                    };
                    AppExecutors2.getMainThreadExecutor().execute(notify);
                }

            } catch (Exception e) {
                Runnable notify = new Runnable() {
                    @Override
                    public void run() {
                        if(deleteCallback != null) {
                            deleteCallback.onDeleted(false);
                        }
                    }
                };
                AppExecutors2.getMainThreadExecutor().execute(notify);
            }
        }

        @Override
        public void onError(int requestCode, Object error) {
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    if(deleteCallback != null) {
                        deleteCallback.onDeleted(false);
                    }
                }
            };
            AppExecutors2.getMainThreadExecutor().execute(notify);
            Logger2.error(TAG, "errcode = " + requestCode + " msg = " + error);
        }

    }

    /**
     * The callback must be non-null; banners may be null and are passed on unchanged.
     */
    private void notifyBanners(final BannerCallback callback, final GameListResult banners) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(banners);
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(notify);
    }

    /**
     * Posts to the main-thread executor, so the callback runs there whatever worker thread
     * produced the snapshot.
     */
    private void notifyHomePage(final HomePageCallback callback, final GameListSnapshot snapshot) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(snapshot);
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(notify);
    }

    /**
     * Treats a null snapshot, null groups or zero groups as empty; groups that exist but hold no
     * games still count as non-empty.
     */
    private boolean isEmptyHomePage(GameListSnapshot snapshot) {
        return null == snapshot || null == snapshot.groups || snapshot.groups.size() <= 0;
    }

    /**
     * Checks the home-page games, then the banner games, then the user's games, skipping any map
     * whose stale flag is set; a hit in the user's games is converted with favoriteGameRes2Game.
     * If nothing matches, or slug is null, GameDao is queried on the calling thread. For example,
     * a slug found only in myGameResponses misses the first two maps and is converted from the
     * third.
     */
    public GameInfo2 getGame(String slug) {
        GameInfo2 game = null;
        if (!gamesStale && null != slug) {
            game = localGames.get(slug);
        }
        if (null == game && !bannersStale && null != slug) {
            game = bannerGames.get(slug);
        }
        if (null == game && !myGamesStale && null != slug) {
            MyGameResponse favoriteGameRes = myGameResponses.get(slug);
            if(favoriteGameRes != null) {
                game = MyGameResponse.favoriteGameRes2Game(favoriteGameRes);
            }
        }

        return null == game ? GameDao.getGame(appContext, slug) : game;
    }

    /**
     * Clears and then refills, so between the two steps a concurrent getGame can miss and fall
     * through to GameDao; games that share a source id keep the last one in group order.
     */
    private void cacheHomePage(GameListSnapshot snapshot) {
        localGames.clear();
        List<GameInfo2> gameInfos = flattenHomePage(snapshot);
        for (GameInfo2 gameInfo : gameInfos) {
            localGames.put(gameInfo.getSourceId(), gameInfo);
        }
        gamesStale = false;
    }

    /**
     * Same clear-then-refill as cacheHomePage, keyed by source id.
     */
    private void cacheBanners(GameListResult banners) {
        bannerGames.clear();
        List<GameInfo2> gameInfos = flattenBanners(banners);
        for (GameInfo2 gameInfo : gameInfos) {
            bannerGames.put(gameInfo.getSourceId(), gameInfo);
        }
        bannersStale = false;
    }

    /**
     * Keyed by game id, whereas the bundle's gamesByPackage uses generatorGameKey; myGames and its
     * games list must both be non-null.
     */
    private void cacheMyGames(MyGameBundle myGames) {
        myGameResponses.clear();
        List<MyGameResponse> games = myGames.games;
        for (int i = 0; i < games.size(); i++) {
            MyGameResponse gameRes = games.get(i);
            myGameResponses.put(gameRes.getGameId(), gameRes);
        }
        myGamesStale = false;
    }

    /**
     * Joins the games of every group in order, skipping groups without a list; null input gives an
     * empty list.
     */
    private List<GameInfo2> flattenBanners(GameListResult banners) {
        List<GameInfo2> gameInfos = new ArrayList<>();
        if (banners != null && banners.groups != null) {
            for (GameGroup gameGroup : banners.groups) {
                if (gameGroup.games == null) {
                    continue;
                }
                for (GameInfo2 gameInfo : gameGroup.games) {
                    gameInfos.add(gameInfo);
                }
            }
        }
        return gameInfos;
    }

    /**
     * Queued on the disk executor, so the database write happens after the memory cache has been
     * updated.
     */
    private void saveHomePage(final GameListSnapshot snapshot) {

        Runnable saveRun = new Runnable() {
            @Override
            public void run() {
                for (GameGroup group : snapshot.groups) {
                    // Every group row is written before the game rows are diffed.
                    GameDao.insertGameGroup(appContext, group);
                }

                // diff against the stored games: insert new, update changed, delete the rest
                Map<String, GameInfo2> old = localSource.getHomePage().gamesByKey;
                Map<String, GameInfo2> newMap = snapshot.gamesByKey;

                List<GameInfo2> toInsert = new ArrayList<>();
                List<GameInfo2> toUpdate = new ArrayList<>();
                List<GameInfo2> toDelete = new ArrayList<>();

                for (Entry<String, GameInfo2> entry : newMap.entrySet()) {
                    String key = entry.getKey();
                    GameInfo2 newGame = entry.getValue();
                    GameInfo2 oldGame = old.get(key);
                    if (oldGame == null) {
                        toInsert.add(newGame);
                    } else {
                        // GameInfo2.equals decides whether a matched game counts as changed.
                        if (!oldGame.equals(newGame)) {
                            toUpdate.add(newGame);
                        }
                        old.remove(key);
                    }
                }

                if (!CollectionUtils.isEmpty(old)) {
                    toDelete.addAll(old.values());
                }

                GameDao.saveGames(appContext, toInsert, toUpdate, toDelete);

                // The whole snapshot is also stored as Gson JSON through CacheDao.
                if (!isEmptyHomePage(snapshot)) {
                    String str = new Gson().toJson(snapshot);
                    CacheDao.saveCacheData(appContext, str);
                }
            }
        };

        AppExecutors2.getDiskIoExecutor().execute(saveRun);
    }

    /**
     * Banner type 1 compares against localSource.getBanners and type 3 against getBannerGroup.
     * Every remote game is tagged with that type before it is queued. Any exception is logged and
     * no changes are applied.
     */
    private void refreshBanners(final GameListResult banners,final int bannerType) {
        Runnable saveRun = new Runnable() {
            @Override
            public void run() {
                try {
                    GameListResult gameListResult = null;
                    if (bannerType == 1) {
                        gameListResult = localSource.getBanners();
                    }else if(bannerType == 3) {
                        gameListResult = localSource.getBannerGroup();
                    }
                    // The local map serves as a working set; keys matched by the remote map are
                    // removed from it below.
                    Map<String, GameInfo2> localMap = gameListResult.gamesByKey;
                    Map<String, GameInfo2> remoteMap = banners.gamesByKey;

                    List<GameInfo2> toInsert = new ArrayList<>();
                    List<GameInfo2> toUpdate = new ArrayList<>();
                    List<GameInfo2> toDelete = new ArrayList<>();
                    if (remoteMap != null && remoteMap.entrySet() != null) {
                        for (Entry<String, GameInfo2> entry : remoteMap.entrySet()) {
                            String key = entry.getKey();
                            GameInfo2 remoteGame = entry.getValue();
                            GameInfo2 oldGame = localMap.get(key);
                            if (oldGame == null) {
                                remoteGame.setBannerType(bannerType);
                                toInsert.add(remoteGame);
                            } else {
                                remoteGame.setBannerType(bannerType);
                                // Only lastPlayTime is compared, so other changed fields of an
                                // existing banner game are not written.
                                if (oldGame.getLastPlayTime() != remoteGame.getLastPlayTime()) {
                                    toUpdate.add(remoteGame);
                                }
                                localMap.remove(key);
                            }
                        }
                    }

                    // Stored games missing from the remote map are deleted; a null remote map
                    // deletes all of them.
                    if (!CollectionUtils.isEmpty(localMap)) {
                        toDelete.addAll(localMap.values());
                    }
                    BannerGameQuery.applyGameChanges(appContext,toInsert, toUpdate, toDelete);
                }catch (Exception e) {
                    Logger2.error(TAG, "refreshDatabaseBaners the error is " + e.getMessage());
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(saveRun);
    }

    /**
     * Walks the groups the same way as flattenBanners, but over a GameListSnapshot.
     */
    private List<GameInfo2> flattenHomePage(GameListSnapshot snapshot) {
        List<GameInfo2> gameInfos = new ArrayList<>();
        if (snapshot != null && snapshot.groups != null) {
            for (GameGroup gameGroup : snapshot.groups) {
                if (gameGroup.games == null) {
                    continue;
                }
                for (GameInfo2 gameInfo : gameGroup.games) {
                    gameInfos.add(gameInfo);
                }
            }
        }
        return gameInfos;
    }

    /**
     * Reads the stored snapshot on the network executor, caches it and builds the grid cards off
     * the main thread; exactly one of onLoaded or onEmpty is then posted to the main thread.
     */
    public void loadHomeCards(final HomeCardsCallback callback) {
        Runnable callable = new Runnable() {
            @Override
            public void run() {
                GameListSnapshot snapshot = localSource.getHomePage();
                boolean empty = isEmptyHomePage(snapshot);

                if (!empty) {
                    cacheHomePage(snapshot);
                    final List<BaseCardBean> cards = CardListBuilder.buildGridCards(snapshot);
                    AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(cards);
                        }
                    });

                }
                if (empty) {
                    AppExecutors2.getMainThreadExecutor().execute(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            callback.onEmpty();
                        }
                    });
                }
            }
        };
        AppExecutors2.getNetworkExecutor().execute(callable);
    }

    /**
     * The synchronized lock covers only queuing the task; the diff itself runs later on the disk
     * executor, and onRefreshed is called on that thread.
     */
    private synchronized void refreshLocalMyGames(final MyGameBundle myGames, final String userId, final com.tordelia.pupolar.app.model.repository.GamesRepositoryContract.RefreshCallback callback) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "begin refreshLocalMyGames");
                // Reads the stored rows for this userId with no listener.
                Map<String, MyGameResponse> oldGames = localSource.getMyGames(null,userId).gamesByPackage;
                Map<String, MyGameResponse> newGames = myGames.gamesByPackage;

                Iterator<Entry<String, MyGameResponse>> newGameIt = newGames.entrySet().iterator();

                List<MyGameResponse> toUpdate = new ArrayList<>();
                List<MyGameResponse> toInsert = new ArrayList<>();
                List<MyGameResponse> toDelete = null;

                while (newGameIt.hasNext()) {
                    Entry<String, MyGameResponse> newGameEntry = newGameIt.next();
                    String key = newGameEntry.getKey();
                    MyGameResponse newGame = newGameEntry.getValue();
                    MyGameResponse oldGame = oldGames.get(key);
                    if (oldGame == null) {
                        toInsert.add(newGame);
                    } else {
                        // Keys found in both maps are updated only when MyGameResponse.equals
                        // reports a difference.
                        if (!oldGame.equals(newGame)) {
                            toUpdate.add(newGame);
                        }
                        oldGames.remove(key);
                    }
                }

                // The insert and update lists hold keys matched through gamesByPackage.
                MyGameDao.syncGames(appContext, toInsert, toUpdate, toDelete);
                callback.onRefreshed();
                Logger2.debug(TAG, "end refreshLocalMyGames");

            }
        };

        AppExecutors2.getDiskIoExecutor().execute(save);
    }

}
