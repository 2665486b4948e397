/*
 * Sends blocking form-encoded POST calls to server endpoints and returns the decrypted reply text.
 * Each public method fills a parameter map and hands it to postRequest. postRequest turns the map
 * into JSON and wraps it with a fresh random request id through HttpRequestHelper.buildParams. It
 * posts the result with a new OkHttp client, then URL-decodes the body and decrypts it with that
 * same id. A missing or non-200 response, or an exception before decryption finishes, yields "{}";
 * exceptions and replies with a non-zero code are passed to HttpRequestHelper.reportApiError. Four
 * methods share a distance check that sets a flush flag and moves the stored last coordinates, and
 * the two ad reporters post on a network executor.
 */
package com.tordelia.pupolar.app.model.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.GlobalConfigLoader;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.DistanceUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.EventTracker;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawStatusBean;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no fields and builds a new parameter map on every call, so calls share no state inside
 * this class. All but the two ad reporters block the calling thread on network I/O, so on Android
 * they must run off the main thread.
 */
public class ServerRequest {

    /**
     * Sends target 1 with the paging values to the same endpoint that requestTargetThreePage uses;
     * only the target value differs.
     */
    public static final String requestTargetOnePage(int page, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("target", 1);
        params.put("page", page);
        params.put("limit", limit);
        return postRequest(params, ApiUrl.TARGET_PAGE_URL);
    }

    public static final String requestTargetThreePage(int page, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("target", 3);
        params.put("page", page);
        params.put("limit", limit);
        return postRequest(params, ApiUrl.TARGET_PAGE_URL);
    }

    public static final String requestPageWithLimit(int page, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        return postRequest(params, ApiUrl.PAGE_WITH_LIMIT_URL);
    }

    /**
     * Passing null makes postRequest send an empty JSON object; on a failed call the parser
     * receives "{}".
     */
    public static GlobalConfigLoader.GlobalConfig fetchConfig() {
        String result = postRequest(null, ApiUrl.GLOBAL_CONFIG_URL);

        return ServerResultParser.parseGlobalConfig(result);
    }

    /**
     * Sends the stored login credentials plus a flush flag that depends on how far the saved
     * position is from the last reported one.
     */
    public static final String sendLocationUpdate() {
        Map<String, Object> params = new HashMap<>();

        LoginInfo loginInfo = LoginInfoDao.getLoginInfo(AppContext.application);

        params.put("openId", loginInfo.getOpenId());
        params.put("platform",loginInfo.getPlatform());
        params.put("token",loginInfo.getToken());

        float lastLongitude = LocationManagerUtil.getInstance().getLastLongitude();
        float lastLatitude = LocationManagerUtil.getInstance().getLastLatitude();
        float savedLongitude = LocationManagerUtil.getInstance().getSavedLongitude();
        float savedLatitude = LocationManagerUtil.getInstance().getSavedLatitude();
        double distance = DistanceUtils.distanceMeters(lastLongitude,lastLatitude,savedLongitude,savedLatitude);
        Logger2.info("HttpSynRequest",  " distance = " + distance);
        // Example: a distance of 12000 exceeds 10000, so flush is 1 and the coordinates are reset;
        // a distance of 3000 sends flush 0 and leaves them alone.
        if(distance > 10000){
            params.put("flush", 1);
            //重置保存位置
            LocationManagerUtil.getInstance().saveLastLongitude(savedLongitude);
            LocationManagerUtil.getInstance().saveLastLatitude(savedLatitude);
        }else{
            params.put("flush", 0);
        }

        return postRequest(params, ApiUrl.LOCATION_UPDATE_URL);
    }

    /**
     * Same credentials and flush logic as sendLocationUpdate, including the reset of the last
     * coordinates, but posted to the sync endpoint.
     */
    public static final String sendLocationSync() {
        Map<String, Object> params = new HashMap<>();

        LoginInfo loginInfo = LoginInfoDao.getLoginInfo(AppContext.application);

        params.put("openId", loginInfo.getOpenId());
        params.put("platform",loginInfo.getPlatform());
        params.put("token",loginInfo.getToken());

        float lastLongitude = LocationManagerUtil.getInstance().getLastLongitude();
        float lastLatitude = LocationManagerUtil.getInstance().getLastLatitude();
        float savedLongitude = LocationManagerUtil.getInstance().getSavedLongitude();
        float savedLatitude = LocationManagerUtil.getInstance().getSavedLatitude();
        double distance = DistanceUtils.distanceMeters(lastLongitude,lastLatitude,savedLongitude,savedLatitude);
        Logger2.info("HttpSynRequest",  " distance = " + distance);
        if(distance > 10000){
            params.put("flush", 1);
            //重置保存位置
            LocationManagerUtil.getInstance().saveLastLongitude(savedLongitude);
            LocationManagerUtil.getInstance().saveLastLatitude(savedLatitude);
        }else{
            params.put("flush", 0);
        }

        return postRequest(params, ApiUrl.LOCATION_SYNC_URL);
    }

    public static final String fetchSettings() {
        Map<String, Object> params = new HashMap<>();

        // The empty map serializes to an empty JSON object, just like the null passed by
        // fetchConfig.
        return postRequest(params, ApiUrl.SETTINGS_URL);
    }

    public static String requestAddFriend(long applyId) {
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("applyId", applyId);
        // Both analytics events fire before the request, so they are recorded even when the post
        // fails.
        trackImFriendAddClick();
        EventReporter.reportEvent("applay_add_friend");

        return postRequest(params, ApiUrl.ADD_FRIEND_URL);
    }

    private static void trackImFriendAddClick(){
        Bundle bundle = new Bundle();
        EventTracker.trackEvent("im_friend_add_click", bundle);
    }

    //sync api
    public static String requestFriendsBatch(List<Long> userIds){
        // Scans the whole list, so removeIdx ends at the last id that SocialFriendManager flags as
        // a system user; any earlier match stays in the list.
        int removeIdx = -1;
        for(int i=0; i<userIds.size(); i++){
            if(SocialFriendManager.getInstance().isSystemUserId(userIds.get(i))) {
                removeIdx = i;
            }
        }

        if(removeIdx >= 0) {
            // remove(int) deletes by position, not by Long value, and it changes the list the
            // caller passed in.
            userIds.remove(removeIdx);
        }

        // An empty list skips the network and returns "", unlike the "{}" that postRequest returns
        // on failure, so callers must handle both.
        if(userIds.size() <= 0) return "";

        Map<String, Object> params = new HashMap<>();

        params.put("accounts", userIds);

        return postRequest(params, ApiUrl.FRIENDS_BATCH_URL);
    }

    public static String getFriendApplyList(){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());

        return postRequest(params, ApiUrl.FRIEND_APPLY_LIST_URL);
    }

    public static String agreeFriendApply(long applyId){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("applyId", applyId);
        EventReporter.reportEvent("agree_friend_apply");

        return postRequest(params, ApiUrl.AGREE_FRIEND_URL);
    }

    public static String rejectFriendApply(long applyId){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("applyId", applyId);

        return postRequest(params, ApiUrl.REJECT_FRIEND_URL);
    }

    public static String getFriendApplyCount(){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());

        return postRequest(params, ApiUrl.FRIEND_APPLY_COUNT_URL);
    }

    public static String deleteFriendApply(long applyId){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("applyId", applyId);

        return postRequest(params, ApiUrl.DELETE_FRIEND_APPLY_URL);
    }

    public static String getFriendList(){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());

        return postRequest(params, ApiUrl.FRIEND_LIST_URL);
    }

    public static String deleteFriend(long applyId){
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("applyId", applyId);

        return postRequest(params, ApiUrl.DELETE_FRIEND_URL);
    }

    public static String requestInputResult(String input, int score){
        Map<String, Object> params = new HashMap<>();

        params.put("input", input);
        // The score argument goes out under the key "index".
        params.put("index", score);

        return postRequest(params, ApiUrl.INPUT_RESULT_URL);
    }

    public static String requestGameRanking(String gameId, int tag, int page, int limit){
        Map<String, Object> params = new HashMap<>();

        params.put("gameId", gameId);
        params.put("category", tag);
        params.put("page", page);
        params.put("limit", limit);

        return postRequest(params, ApiUrl.GAME_RANKING_URL);
    }

    public static String requestGameTaId(String gameId, int taId){
        Map<String, Object> params = new HashMap<>();

        params.put("gameId", gameId);
        params.put("taId", taId);

        return postRequest(params, ApiUrl.GAME_TA_ID_URL);
    }

    public static String uploadGameData(JSONObject data) {
        HashMap<String,Object> params = new HashMap<>();

        // The JSONObject is nested as a value, so it becomes an object inside the request JSON
        // rather than a quoted string.
        params.put("gd", data);

        return postRequest(params,ApiUrl.UPLOAD_GAME_DATA_URL);
    }

    /**
     * Logs ranking activity as event code 3; sendLogEvent adds the local game version when gameId
     * is set.
     */
    public static String logRankingEvent(String gameId, int tag, int score){
        HashMap<String,Object> params = new HashMap<>();

        params.put("gameId", gameId);
        params.put("event", 3);
        params.put("rankingType", tag);
        params.put("score", score);

        return sendLogEvent(params);
    }

    /**
     * Puts no gameId, so sendLogEvent finds null and adds no gVer; the player id travels under the
     * key "ext".
     */
    public static String logContentEvent(int type, String content, String playerId){
        HashMap<String,Object> params = new HashMap<>();

        params.put("event", 5);
        params.put("type", type);
        params.put("content", content);
        params.put("ext", playerId);

        return sendLogEvent(params);
    }

    public static String logGameResult(String gameId, int result, String roomId){
        HashMap<String,Object> params = new HashMap<>();

        params.put("gameId", gameId);
        params.put("event", 4);
        params.put("result", result);
        params.put("roomId", roomId);
        // Only results 2, 3 and 4 get a score (2, 0 and -1); any other result is sent without a
        // score key.
        if(result == 2){
            params.put("score", 2);
        } else if(result == 3){
            params.put("score", 0);
        } else if(result == 4){
            params.put("score", -1);
        }

        return sendLogEvent(params);
    }

    /**
     * Shared tail of the log methods: it adds to params in place and posts to the log-event
     * endpoint.
     */
    private static String sendLogEvent(HashMap<String,Object> params){

        // get returns null when no gameId was put, and TextUtils.isEmpty treats null and "" alike,
        // so the game lookup is skipped.
        String gameId = (String) params.get("gameId");
        if(!TextUtils.isEmpty(gameId)){
            GameInfo2 gameInfo = GameDao.getGame(AppContext.application, gameId);
            // A game missing from the local store leaves gVer out instead of failing the request.
            if(gameInfo != null){
                params.put("gVer", gameInfo.getGameVersion());
            }
        }

        Logger2.error("logEvent", "event = " + params.get("event"));
        return postRequest(params,ApiUrl.LOG_EVENT_URL);
    }

    public static String getGameInfo(String gameId) {
        HashMap<String,Object> params = new HashMap<>();

        params.put("gameId", gameId);

        return postRequest(params,ApiUrl.GAME_INFO_URL);
    }

    public static String fetchWalletInfo() {
        return postRequest(new HashMap<>(),ApiUrl.WALLET_INFO_URL);
    }

    public static String fetchRewardInfo(){
        return postRequest(new HashMap<>(), ApiUrl.REWARD_INFO_URL);
    }
    public static String fetchTaskInfo(){
        return postRequest(new HashMap<>(), ApiUrl.TASK_INFO_URL);
    }
    public static String fetchSignInfo() { return postRequest(new HashMap<>(), ApiUrl.SIGN_INFO_URL); }

    public static String requestWithdraw(WithDrawStatusBean bean){
        Map<String, Object> params = new HashMap<>();

        params.put("exRate", bean.getExRate());
        params.put("type", bean.getType());
        params.put("amt", bean.getAmt());
        return postRequest(params, ApiUrl.WITHDRAW_URL);
    }

    public static String fetchWithdrawConfig(){
        return postRequest(new HashMap<>(), ApiUrl.WITHDRAW_CONFIG_URL);
    }

    /**
     * from and to are sent as startTime and endTime, and the page size uses the key "size", not
     * "limit" as the other paged calls do.
     */
    public static String requestTransactionPage(long from, long to, int page, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", from);
        params.put("endTime", to);
        params.put("page", page);
        params.put("size", pageSize);
        return postRequest(params, ApiUrl.TRANSACTION_PAGE_URL);
    }

    public static String requestSignIn(int signIndex){
        Map<String, Object> params = new HashMap<>();
        // -1 means no make-up day, so fillUpDay is left out and the server receives an empty
        // object.
        if(signIndex != -1){
            params.put("fillUpDay", signIndex);
        }
        return postRequest(params, ApiUrl.SIGN_IN_URL);
    }

    public static String reportTaskProgress(int taskId, int progress){
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("progress", progress);
        return postRequest(params, ApiUrl.TASK_PROGRESS_URL);
    }

    /**
     * Same payload as reportTaskProgress; only the endpoint differs.
     */
    public static String reportTaskComplete(int taskId, int progress){
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("progress", progress);
        return postRequest(params, ApiUrl.TASK_COMPLETE_URL);
    }

    public static String fetchTaskList(){
        return postRequest(new HashMap<>(), ApiUrl.TASK_LIST_URL);
    }

    /**
     * Central send path: returns the decrypted reply text, or "{}" when no usable reply arrives,
     * after blocking for up to the client's timeouts.
     */
    private static final String postRequest(Map<String, Object> params, String path) {
        Random rand = new SecureRandom();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, widened to long. The id is passed
        // both to buildParams and to decrypt, so both steps see the same value for each call.
        final long requestId = rand.nextInt(Integer.MAX_VALUE);

        JSONObject jsonObj;
        // A null map yields an empty JSON object, so callers may pass either null or an empty map.
        if (params != null) {
            jsonObj = new JSONObject(params);
        } else {
            jsonObj = new JSONObject();
        }

        Logger2.debug("ServerResultParser", "request url: " + path);

        // Stays "{}" when the response is null or not 200, or when reading or decryption throws.
        // Once decryption succeeds it holds the plain decrypted text, even if the JSON parse below
        // then fails.
        String encryptedResult = "{}";
        // Checked before the call so the catch below can tell an offline failure (-4) from any
        // other error (-2).
        boolean isNetConnected = NetworkUtil2.isNetworkAvailable(AppContext.application);
        // executeHttp swallows IOException and returns null, so a connection failure falls through
        // the status check below without any error report.
        Response httpResponse = executeHttp(buildFormBody(HttpRequestHelper.buildParams(requestId,jsonObj.toString())),path);
        Logger2.debug("ServerResultParser", "response: " + httpResponse);
        try{
            if(httpResponse != null && httpResponse.code() == 200){
                // The body is URL-decoded as UTF-8 first and only then decrypted; body().string()
                // can be read only once.
                encryptedResult = CipherUtil.decrypt(URLDecoder.decode(httpResponse.body().string(), "UTF-8"), Long.valueOf(requestId));

                JSONObject jobj = new JSONObject(encryptedResult);
                // optInt returns 0 when code is absent, so a reply without a code counts as
                // success.
                int ret = jobj.optInt("code");
                if(ret != 0) {
                    String msg = jobj.optString("msg");
                    HttpRequestHelper.reportApiError(path, ret, msg);
                }

            }
        }catch(Exception e){
            Logger2.debug("HttpSynRequest", e.getMessage());
            // Example: a malformed reply with the network up reports -2 with the exception
            // message; with no network it reports -4 with a fixed text.
            if(isNetConnected){
                HttpRequestHelper.reportApiError(path, -2, e.getMessage());
            } else {
                HttpRequestHelper.reportApiError(path, -4, "network_not_connected");
            }
            e.printStackTrace();
        }finally {
            // Closing releases the connection on every path, including non-200 replies whose body
            // was never read.
            if(httpResponse != null){
                httpResponse.close();
            }
        }


        return encryptedResult;
    }

    /**
     * Returns the raw response, or null if the call threw IOException; the caller owns the
     * response and must close it.
     */
    private static final Response executeHttp(RequestBody requestBody, String path) {
        // A fresh client is built for each request, so calls share no connection pool; connect,
        // read and write may each wait up to 20 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        String url = path;
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Response httpResponse = null;
        try{
            httpResponse = client.newCall(request).execute();
        }catch(IOException e){
            e.printStackTrace();
        }

        return httpResponse;
    }

    /**
     * Flattens the map from buildParams into form fields.
     */
    private static final FormBody buildFormBody(Map<String, Object> params) {

        FormBody.Builder builder = new FormBody.Builder();
        for(Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of skipping it.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return builder.build();
    }

    /**
     * Adds paging values to the same credential and flush payload that the location methods send,
     * including the coordinate reset past the threshold.
     */
    public static final String requestRecommendPage(int page, int limit) {
        Map<String, Object> params = new HashMap<>();

        LoginInfo loginInfo = LoginInfoDao.getLoginInfo(AppContext.application);

        params.put("openId", loginInfo.getOpenId());
        params.put("platform",loginInfo.getPlatform());
        params.put("token",loginInfo.getToken());

        params.put("page", page);
        params.put("limit", limit);

        float lastLongitude = LocationManagerUtil.getInstance().getLastLongitude();
        float lastLatitude = LocationManagerUtil.getInstance().getLastLatitude();
        float savedLongitude = LocationManagerUtil.getInstance().getSavedLongitude();
        float savedLatitude = LocationManagerUtil.getInstance().getSavedLatitude();
        double distance = DistanceUtils.distanceMeters(lastLongitude,lastLatitude,savedLongitude,savedLatitude);
        Logger2.info("HttpSynRequest",  " distance = " + distance);
        if(distance > 10000){
            params.put("flush", 1);
            //重置保存位置
            LocationManagerUtil.getInstance().saveLastLongitude(savedLongitude);
            LocationManagerUtil.getInstance().saveLastLatitude(savedLatitude);
        }else{
            params.put("flush", 0);
        }

        return postRequest(params, ApiUrl.RECOMMEND_PAGE_URL);
    }

    /**
     * Same payload and coordinate reset as sendLocationUpdate, posted to the nearby-list endpoint.
     */
    public static final String requestNearbyList() {
        Map<String, Object> params = new HashMap<>();

        LoginInfo loginInfo = LoginInfoDao.getLoginInfo(AppContext.application);

        params.put("openId", loginInfo.getOpenId());
        params.put("platform", loginInfo.getPlatform());
        params.put("token",loginInfo.getToken());

        float lastLongitude = LocationManagerUtil.getInstance().getLastLongitude();
        float lastLatitude = LocationManagerUtil.getInstance().getLastLatitude();
        float savedLongitude = LocationManagerUtil.getInstance().getSavedLongitude();
        float savedLatitude = LocationManagerUtil.getInstance().getSavedLatitude();
        double distance = DistanceUtils.distanceMeters(lastLongitude,lastLatitude,savedLongitude,savedLatitude);
        Logger2.info("HttpSynRequest",  " distance = " + distance);
        if(distance > 10000){
            params.put("flush", 1);
            //重置保存位置
            LocationManagerUtil.getInstance().saveLastLongitude(savedLongitude);
            LocationManagerUtil.getInstance().saveLastLatitude(savedLatitude);
        }else{
            params.put("flush", 0);
        }

        return postRequest(params, ApiUrl.NEARBY_LIST_URL);
    }

    //同步下载数据
    public static int syncDownload(String path, String fileDir, String filename){
        // Returns -1 if the GET throws; otherwise it returns whatever
        // HttpRequestHelper.writeToFile reports.
        int ret = -1;

        final String url = path;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // No timeouts are set here, so OkHttp's defaults apply instead of the 20 seconds used for
        // POSTs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        try {
            Response resp = okHttpClient.newCall(request).execute();
            // writeToFile receives the live response, so reading and saving the body is left to
            // it.
            ret = HttpRequestHelper.writeToFile(resp, fileDir, filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getFriendDetail(long taId) {
        Map<String, Object> params = new HashMap<>();

        params.put("accountId", ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        params.put("taId", taId);

        return postRequest(params, ApiUrl.FRIEND_DETAIL_URL);
    }

    public static String sendMessage(String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("msg", message);
        return postRequest(params, ApiUrl.SEND_MESSAGE_URL);
    }

    public static String fetchRankTop() {
        Map<String, Object> params = new HashMap<>();
        // The limit is fixed at 20 entries.
        params.put("limit", 20);
        return postRequest(params, ApiUrl.RANK_TOP_URL);
    }

    /**
     * Returns at once; the post runs on the network executor and its reply is discarded, so a
     * failure shows only through reportApiError.
     */
    public static void reportAdEvent(int event, String gameId, String adId) {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("event", event);
                params.put("gameId", gameId);
                params.put("adId", adId);

                postRequest(params, ApiUrl.AD_EVENT_URL);
            }
        });
    }

    public static void reportAdResult(boolean rtnState, String gameId, String adId) {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Result reports use event code 0 on the same endpoint as reportAdEvent, with
                // result 1 for true and 0 for false.
                params.put("event", 0);
                params.put("gameId", gameId);
                params.put("adId", adId);

                params.put("result", rtnState ? 1 : 0);

                postRequest(params, ApiUrl.AD_EVENT_URL);
            }
        });
    }

    public static String fetchNotice() {
        return postRequest(new HashMap<>(), ApiUrl.NOTICE_URL);
    }

}
