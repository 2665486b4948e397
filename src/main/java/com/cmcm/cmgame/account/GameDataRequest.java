/*
 * Fetches SDK configuration from the server on background tasks and reports play data back.
 * requestGameData starts one coordinator task. That task publishes a shared latch of two and
 * launches the game-info and classify-tab fetches. Each fetch compares the server object with the
 * in-memory GameDataCache copy by their Gson JSON text; on a difference it replaces the cache,
 * writes a JSON file to the cache directory and raises its static updated flag. The coordinator
 * waits for both count-downs, then may send the local action_refresh_game_list broadcast. The
 * ad-config, related-games and support requests fill GameDataCache or preferences the same way,
 * and the two report methods post JSON bodies asynchronously.
 */
package com.cmcm.cmgame.account;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cmcm.cmgame.user.request.GameRequestParams;
import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.response.ClassifyTabsResponse;
import com.cmcm.cmgame.gamedata.response.H5PayResponse;
import com.cmcm.cmgame.gamedata.response.RelatedGamesResponse;
import com.cmcm.cmgame.gamedata.response.SdkInfoResponse;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.FileUtils;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.PathUtils;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class GameDataRequest {
    /**
     * Latch for the fetch pair currently being started. It is written inside the class lock in
     * requestGameData, and each fetch copies it into a local before its task runs, so a later
     * requestGameData call that replaces it does not affect fetches already launched.
     */
    private static CountDownLatch requestLatch;

    /**
     * These three URLs are built once, when the class is initialised, from the base URL at that
     * moment; the ad-config, related-games and report methods instead read the base URL on every
     * call.
     */
    private static final String gameInfoUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/config/get_game_info";
    private static final String classifyTabsUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/config/get_style3_tabs";
    private static final String supportUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/config/support";
    /**
     * Set to true by the matching fetch when the server data differed from the cache;
     * requestGameData reads them after the latch opens to decide whether to broadcast.
     */
    private static boolean gameInfoUpdated = false;
    private static boolean classifyTabsUpdated = false;

    /**
     * 请求网络获取游戏信息和游戏分类信息，数据有更新时发送刷新游戏列表的广播。
     */
    public static void requestGameData(boolean force) {
        // Counted down once by each of the two fetches, in their finally blocks, so the wait below
        // ends even when a request fails or throws.
        final CountDownLatch latch = new CountDownLatch(2);
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "GetNetworkData";
            }

            @Override
            public void run() {
                try {
                    // The lock keeps the assignment of requestLatch and the two reads of it
                    // together, so concurrent refreshes do not mix latches; requestLatch must be
                    // set first because both methods capture it before starting their tasks.
                    synchronized (GameDataRequest.class) {
                        requestLatch = latch;
                        requestGameInfo();
                        requestClassifyTabs();
                    }
                    // Blocks this coordinator thread, not the caller of requestGameData, until
                    // both fetch tasks have finished.
                    latch.await();

                    //远端数据和本地数据不一致，发送更新列表主动更新UI
                    if (force || gameInfoUpdated || classifyTabsUpdated) {
                        // 发送一条更新列表的广播
                        LogFacade.info("gamesdk_GameData", "requestGameListConfig");
                        // The broadcast goes out when force is true or either fetch raised its
                        // flag; with force false and neither flag set, listeners are not notified.
                        Intent intent = new Intent("action_refresh_game_list");
                        LocalBroadcastManager.getInstance(AppConfig2.getContext()).sendBroadcast(intent);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends the task without broadcasting.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求游戏信息的网络数据
     */
    private static void requestGameInfo() {
        // Captured now, on the calling thread inside the class lock, because the task may run
        // after requestLatch has been replaced by another refresh.
        final CountDownLatch latch = requestLatch;
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "getGameData";
            }

            @Override
            public void run() {
                try {
                    // Query parameters for the game-info GET; support=iap is added only when
                    // in-app purchase is enabled in AppConfig2.
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", AppConfig2.getAppId());
                    params.put("ver", "1.2.2_20200611211424");
                    params.put("uid", Long.toString(AppConfig2.getUid()));
                    params.put("platform", "android");
                    params.put("x", DeviceUtils.getAndroidId(AppConfig2.getContext()));
                    if (AppConfig2.isIapSupported()) {
                        params.put("support", "iap");
                    }
                    SdkInfoResponse response = HttpHelper.getObject(gameInfoUrl, params, SdkInfoResponse.class);
                    if (response != null) {
                        if (response.isSuccessful()) {
                            CmGameSdkInfo localInfo = GameDataCache.getSdkInfo();
                            // Changes are detected by comparing the Gson JSON text of the cached
                            // and server objects: a cached {"a":1} against a server {"a":2}
                            // differ, so the server copy replaces the cache, and a null cache
                            // serialises to "null" and so differs from any non-null server object.
                            CmGameSdkInfo remoteInfo = response.getRespCommon2();
                            //与之前游戏数据不一致，需要更新游戏列表
                            if (!TextUtils.equals(new Gson().toJson(localInfo), new Gson().toJson(remoteInfo))) {
                                LogFacade.info("gamesdk_GameData", "getGameData success and net data is not equal to local data");
                                // The object is marked as coming from the server before it is
                                // cached and written, so the mark is part of both the in-memory
                                // copy and the saved JSON.
                                remoteInfo.setFromRemote(true);
                                GameDataCache.setSdkInfo(remoteInfo);
                                // The file copy is skipped when no cache directory is available,
                                // but the in-memory cache has already been updated by then.
                                File cacheDir = FileUtils.getCacheDir(AppConfig2.getContext());
                                if (cacheDir != null) {
                                    String filePath = PathUtils.withTrailingSlash(cacheDir.getPath()) + "cmgamenetinfo.json";
                                    FileUtils.writeString(filePath, new Gson().toJson(remoteInfo));
                                }
                                gameInfoUpdated = true;
                            } else {
                                LogFacade.info("gamesdk_GameData", "getGameData success and net data is equal to local data");
                            }
                        } else {
                            // A response that parsed but was not successful is only logged; the
                            // cache, file and flag stay unchanged.
                            LogFacade.error("gamesdk_GameData", "Request " + gameInfoUrl + " error and ret:" + response.getRespCommon().getRet());
                        }
                    } else {
                        LogFacade.error("gamesdk_GameData", "Request " + gameInfoUrl + " error");
                    }
                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameData", "GetGameData error", e);
                } finally {
                    // Counts down on every path, success, failure or exception, so the
                    // coordinator's wait always ends.
                    latch.countDown();
                }
            }
        });
    }

    /**
     * 请求游戏分类信息的网络数据，并将游戏所需的游戏分类信息通过网络数据进行替换。
     */
    private static void requestClassifyTabs() {
        // Same capture as in requestGameInfo; this task supplies the second of the two count-downs
        // the latch expects.
        final CountDownLatch latch = requestLatch;
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "getGameClassifyData";
            }

            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", AppConfig2.getAppId());
                    params.put("ver", "1.2.2_20200611211424");
                    params.put("uid", Long.toString(AppConfig2.getUid()));
                    params.put("platform", "android");
                    params.put("x", DeviceUtils.getAndroidId(AppConfig2.getContext()));
                    if (AppConfig2.isIapSupported()) {
                        params.put("support", "iap");
                    }
                    // Same parameters and change test as the game-info fetch, aimed at the
                    // classify-tabs endpoint and cache slot.
                    ClassifyTabsResponse response = HttpHelper.getObject(classifyTabsUrl, params, ClassifyTabsResponse.class);
                    if (response != null) {
                        if (response.isSuccessful()) {
                            CmGameClassifyTabsInfo localInfo = GameDataCache.getClassifyTabs();
                            CmGameClassifyTabsInfo remoteInfo = response.getRespCommon2();
                            //与之前游戏分类信息不一致，需要更新游戏分类信息
                            if (!TextUtils.equals(new Gson().toJson(localInfo), new Gson().toJson(remoteInfo))) {
                                LogFacade.info("gamesdk_GameData", "getGameClassifyData success and net data is not equal to local data");
                                remoteInfo.setFromRemote(true);
                                GameDataCache.setClassifyTabs(remoteInfo);
                                File cacheDir = FileUtils.getCacheDir(AppConfig2.getContext());
                                if (cacheDir != null) {
                                    // Saved under its own file name so the tab data and the game
                                    // info are kept in separate files.
                                    String filePath = PathUtils.withTrailingSlash(cacheDir.getPath()) + "cmgamenet_classify_info_1.json";
                                    FileUtils.writeString(filePath, new Gson().toJson(remoteInfo));
                                }
                                classifyTabsUpdated = true;
                            } else {
                                LogFacade.info("gamesdk_GameData", "getGameClassifyData success and net data is equal to local data");
                            }
                        } else {
                            LogFacade.error("gamesdk_GameData", "Request " + classifyTabsUrl + " error and ret:" + response.getRespCommon().getRet());
                        }
                    } else {
                        LogFacade.error("gamesdk_GameData", "Request " + classifyTabsUrl + " error");
                    }
                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameData", "GetGameClassifyData error", e);
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * 请求广告配置信息更新
     *
     * @param gameId      游戏ID
     * @param getFallback 是否要获取兜底配置
     */
    public static void requestGameAdConfig(String gameId, boolean getFallback) {
        // getFallback picks the shared default file over the per-game one: with gameId "abc" and
        // getFallback false the path ends in /gamesdk/abc/cmgamesdk_ad_config.json, and with
        // getFallback true gameId is ignored.
        final String url = getFallback ? (AppConfig2.getBaseUrl() + "/gamesdk/default/cmgamesdk_ad_config.json") : (AppConfig2.getBaseUrl() + "/gamesdk/" + gameId + "/cmgamesdk_ad_config.json");
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "getGameAdConfigData";
            }

            @Override
            public void run() {
                try {
                    // Plain request with no parameters or body; any exception from here on,
                    // including a parse failure, is caught and logged below and leaves the cache
                    // as it was.
                    String response = HttpHelper.request(url, null, null);
                    LogFacade.info("gamesdk_GameData", "getGameAdConfigData got response:" + response.length());
                    if (!TextUtils.isEmpty(response)) {
                        // Unlike the two config fetches there is no comparison with the cached
                        // value: every non-empty response replaces the ad config, and the raw
                        // response text, not a re-serialised object, is written to the file.
                        CmGameAdConfig remoteInfo = new Gson().fromJson(response, CmGameAdConfig.class);
                        remoteInfo.setFromRemote(true);
                        GameDataCache.setAdConfig(remoteInfo);
                        File cacheDir = FileUtils.getCacheDir(AppConfig2.getContext());
                        if (cacheDir != null) {
                            String filePath = PathUtils.withTrailingSlash(cacheDir.getPath()) + "cmgamenet_ad_config.json";
                            FileUtils.writeString(filePath, response);
                        }
                    }
                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameData", "GetGameAdConfigData error", e);
                }
            }
        });
    }

    /**
     * 请求游戏相关推荐数据
     */
    public static void requestRelatedGames(final String scene, final String gameId) {
        final String url = AppConfig2.getBaseUrl() + "/xyx-personalize/recommend/related_games";
        // No request is made when the base URL does not use an http or https scheme.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            LogFacade.info("gamesdk_GameDataRequest", "getGameRecommendRelatedData error and url: " + url);
            return;
        }

        List<CmRelatedGameBean> cmRelatedGameBeans;
        // The cache key is the game id when one is given and the scene otherwise; the same choice
        // is made when storing the result, so lookups and stores use one key.
        if (!TextUtils.isEmpty(gameId)) {
            cmRelatedGameBeans = GameDataCache.getRelatedGames(gameId);
        } else {
            cmRelatedGameBeans = GameDataCache.getRelatedGames(scene);
        }
        // A non-empty cached list means no request is made; an empty or absent list falls through
        // to a fetch.
        if (cmRelatedGameBeans != null && cmRelatedGameBeans.size() > 0) {
            if (PreferencesUtils.isWriteLogOpen()) {
                LogFacade.debug("gamesdk_GameDataRequest", "getGameRecommendRelatedData scene: " + scene + " gameId: " + gameId);
            }
            return;
        }

        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "getGameRecommendRelatedData";
            }

            @Override
            public void run() {
                try {
                    // The headers are derived from the same body string that is sent, so the body
                    // must be built first.
                    String requestBody = buildRelatedGamesBody(scene, gameId);
                    RelatedGamesResponse response = HttpHelper.requestObject(url, HttpHelper.buildHeaders(requestBody), null, requestBody, RelatedGamesResponse.class);
                    if (response != null && response.isSuccessful()) {
                        List<CmRelatedGameBean> respCommon2 = response.getRespCommon2();
                        // Only non-empty result lists are stored, so an empty answer leaves the
                        // key uncached and the next call asks the server again.
                        if (respCommon2 != null && respCommon2.size() > 0) {
                            LogFacade.info("gamesdk_GameDataRequest", "getGameRecommendRelatedData success and scene: " + scene);
                            if (!TextUtils.isEmpty(gameId)) {
                                GameDataCache.putRelatedGames(gameId, respCommon2);
                            } else {
                                GameDataCache.putRelatedGames(scene, respCommon2);
                            }
                        }
                    } else {
                        LogFacade.error("gamesdk_GameDataRequest", "getGameRecommendRelatedData error and scene: " + scene);
                    }
                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameDataRequest", "getGameRecommendRelatedData error", e);
                }
            }
        });
    }

    /**
     * 打点上报总时长
     *
     * @param gameId   游戏ID
     * @param playTime 累计游戏总时长
     */
    public static void reportPlayTime(String gameId, int playTime) {
        // Checks isPlayTimeReportEnabled, like reportGameData. The result is only
        // logged.
        if (!AppConfig2.isPlayTimeReportEnabled()) {
            LogFacade.warn("gamesdk_GameData", "reportTotalPlayTime => Ignore for setting");
            return;
        }
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    // Body shape:
                    // {"common":{"token","uid","device_id","app_id"},"gameid":...,"gametime":...},
                    // for example gameid "g1" with gametime 120.
                    final JSONObject params = new JSONObject();
                    // common
                    JSONObject common = new JSONObject();
                    common.put("token", AccountManager.getInstance().getToken2());
                    common.put("uid", String.valueOf(AppConfig2.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(AppConfig2.getContext()));
                    common.put("app_id", AppConfig2.getAppId());
                    params.put("common", common);
                    // gameid
                    params.put("gameid", gameId);
                    // gametime
                    params.put("gametime", playTime);

                    // postAsync hands the outcome to the callback, so this task ends before the
                    // server answers; exceptions while building the body are caught below.
                    HttpHelper.postAsync(AppConfig2.getBaseUrl() + "/xyxjili/gametime_report", RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, params.toString()), new HttpHelper.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LogFacade.debug("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogFacade.info("gamesdk_GameData", "reportTotalPlayTime onFailure: ", throwable);
                        }
                    });

                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }

    /**
     * Reports a game's own data under the same setting that gates reportPlayTime, using game_id
     * rather than gameid as the key. gameData must be the text of a JSON object: text that does
     * not parse throws inside the task, is logged, and nothing is sent.
     */
    public static void reportGameData(String gameId, String gameData) {
        if (!AppConfig2.isPlayTimeReportEnabled()) {
            LogFacade.warn("gamesdk_GameData", "reportTotalPlayTime => Ignore for setting");
            return;
        }

        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    final JSONObject params = new JSONObject();
                    // common
                    JSONObject common = new JSONObject();
                    common.put("token", AccountManager.getInstance().getToken2());
                    common.put("uid", String.valueOf(AppConfig2.getUid()));
                    common.put("device_id", DeviceUtils.getAndroidId(AppConfig2.getContext()));
                    common.put("app_id", AppConfig2.getAppId());
                    params.put("common", common);
                    // game_id
                    params.put("game_id", gameId);
                    // game_data
                    params.put("game_data", new JSONObject(gameData));

                    // game_data is nested as a parsed object, not as a quoted string, in the
                    // posted body.
                    HttpHelper.postAsync(AppConfig2.getBaseUrl() + "/xyxjili/gamedata/report", RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, params.toString()), new HttpHelper.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LogFacade.debug("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogFacade.info("gamesdk_GameData", "reportTotalPlayTime onFailure: ", throwable);
                        }
                    });

                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }

    /**
     * Builds the related-games body by string concatenation. With scene "s" and gameId "g" the
     * result is
     * {"common":<params>,"scene":"s","scene_params":{"last_played_game":"g"},"count":8,"x":"<android
     * id>"}; without a game id the scene_params member is left out. The trailing commas stay valid
     * because count and x always follow.
     */
    private static String buildRelatedGamesBody(String scene, String gameId) {
        final StringBuilder body = new StringBuilder();
        GameRequestParams params = new GameRequestParams();
        body.append("{\"common\":" + params.toJsonString() + ",");
        /* 场景值 */
        body.append("\"scene\":\"" + scene + "\",");
        /* 场景参数 */
        if (!TextUtils.isEmpty(gameId)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("last_played_game", gameId);
            body.append("\"scene_params\":" + jsonObject.toString() + ",");
        }
        /* 返回条数 */
        body.append("\"count\":8,");
        /* x */
        body.append("\"x\":\"" + DeviceUtils.getAndroidId(AppConfig2.getContext()) + "\"}");
        return body.toString();
    }

    /**
     * 请求H5支付的地址
     */
    public static void requestSupportConfig() {
        // Returns early when supportUrl is empty or not http/https; supportUrl is fixed at class
        // load, so this check gives the same answer on every call.
        if (TextUtils.isEmpty(supportUrl) || !(supportUrl.startsWith("http:") || supportUrl.startsWith("https:"))) {
            LogFacade.info("gamesdk_GameDataRequest", "getConfigSupport error and url: " + supportUrl);
            return;
        }

        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "getConfigSupport";
            }

            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", AppConfig2.getAppId());
                    // This request sends ver as the integer 101 and leaves out the platform and
                    // device-id parameters used by the config fetches.
                    params.put("ver", 101);
                    params.put("uid", Long.toString(AppConfig2.getUid()));
                    H5PayResponse response = HttpHelper.getObject(supportUrl, params, H5PayResponse.class);
                    if (response != null) {
                        if (response.isSuccessful()) {
                            String h5PayUrl = response.getRespCommon2();
                            LogFacade.info("gamesdk_GameDataRequest", "getConfigSupport h5PayUrl: " + h5PayUrl);
                            // An empty address leaves any previously stored h5pay_url in place.
                            if (!TextUtils.isEmpty(h5PayUrl)) {
                                PreferencesUtils.putString("h5pay_url", h5PayUrl);
                            }
                        } else {
                            LogFacade.error("gamesdk_GameDataRequest", "getConfigSupport Request " + supportUrl + " error and ret:" + response.getRespCommon().getRet());
                        }
                    } else {
                        LogFacade.error("gamesdk_GameDataRequest", "getConfigSupport Request " + supportUrl + " error");
                    }
                } catch (Exception e) {
                    LogFacade.info("gamesdk_GameDataRequest", "getConfigSupport error", e);
                }
            }
        });
    }
}
