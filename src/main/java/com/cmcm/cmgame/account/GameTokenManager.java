/*
 * Supplies a game token for the logged-in account, kept in preferences under cmcp with its expiry
 * in seconds under cmcp-expire-time. Callers queue a TokenCallback with addCallback, which calls
 * getGameToken. getGameToken logs in first when needed and asks the server for a new token when
 * the stored one is invalid or the last successful fetch is over an hour old. It answers at once
 * when the stored token is valid and unexpired. requestGameToken fetches on a background task,
 * saves the token and passes it through notifyTokenResult, retrying failed fetches up to three
 * times.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.LoginCallback;
import com.cmcm.cmgame.TokenCallback;
import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.bean.ResponseBean;
import com.cmcm.cmgame.bean.TokenGetBean;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.JsonUtils;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.utils.ThreadUtils;
import com.cmcm.cmgame.utils.TokenUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameTokenManager {

    /**
     * Callbacks wait here until the next notifyTokenResult, which takes them all off the list and
     * then calls each one once.
     */
    public static ArrayList<TokenCallback> callbacks = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last successful token fetch in this process; it stays 0 until
     * the first success, which makes isTokenStale report stale.
     */
    private static long lastTokenRequestTime = 0;
    /**
     * Failed fetches since the last success or the last reported failure; retryRequestToken uses
     * it to stop after three retries.
     */
    private static int failureCount = 0;

    /**
     * The callback is queued before getGameToken runs so that either an immediate result from a
     * stored token or a later server result reaches it.
     */
    public static void addCallback(TokenCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        getGameToken();
    }

    private static void notifyTokenResult(String token, String errorMsg) {
        // Results are normalised: a valid token always clears the error, and an invalid one
        // becomes null with a default message when none was given.
        boolean validToken = TokenUtils2.isValidToken(token);
        if (validToken) {
            errorMsg = null;
        } else {
            token = null;
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "Invalid GameToken";
            }
        }
        List<TokenCallback> pending;
        synchronized (callbacks) {
            // The queue is copied and cleared under the lock and the callbacks run after it is
            // released, so a callback that calls addCallback again joins the next round instead of
            // this one.
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        int size = pending.size();
        if (size > 0) {
            LogFacade.debug("gamesdk_token", "onGameTokenResult => gameToken valid [" + validToken + "]");
            for (int i = 0; i < size; i++) {
                TokenCallback callback = pending.get(i);
                // Null entries on the list are skipped.
                if (null != callback) {
                    callback.onResult(token, errorMsg);
                }
            }
        }
    }

    /**
     * 从本地SharedPreferences中获取游戏的Token
     */
    public static String getGameToken() {
        // Both outcomes of a server fetch go through notifyTokenResult, which checks the token
        // again before handing it to callbacks.
        final HttpHelper.HttpCallback callback = new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                notifyTokenResult(response, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyTokenResult((String) null, throwable.getMessage());
            }
        };

        if (!AccountManager.getInstance().isLoggedIn()) {
            // When not logged in, login runs first and the token is fetched only after it
            // succeeds; this call returns null and the queued callbacks get the result later.
            AccountManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(Boolean success, String errMsg) {
                    if (success) {
                        requestGameToken(callback);
                    } else {
                        notifyTokenResult((String) null, errMsg);
                    }
                }
            });
            return null;
        } else {
            String gameToken = PreferencesUtils.getString("cmcp", null);
            long expireTime = PreferencesUtils.getLong("cmcp-expire-time", 0);
            long curTimeSecs = System.currentTimeMillis() / 1000;
            LogFacade.debug("gamesdk_token", "getGameToken isLogin: " + AccountManager.getInstance().isLoggedIn() + " hasGameToken: " + !TextUtils.isEmpty(gameToken) + " expireTime: " + expireTime + " curTimeSecs: " + curTimeSecs);

            boolean validToken = TokenUtils2.isValidToken(gameToken);
            // A valid, fresh token skips the server; a valid token whose last fetch is over an
            // hour old is refreshed in the background while still being delivered below if
            // unexpired.
            if (!validToken || isTokenStale()) {
                requestGameToken(callback);
            }

            // Expiry is compared in seconds: with expireTime 1000 and curTimeSecs 999 the stored
            // token is delivered now, at 1000 it is not, and the callbacks wait for the server
            // fetch.
            if (validToken && curTimeSecs < expireTime) {
                notifyTokenResult(gameToken, null);
            }
            // Returns the stored token as read, without the expiry check applied before notifying
            // callbacks.
            return gameToken;
        }
    }

    // 如果超过1小时则再发起一次请求
    private static boolean isTokenStale() {
        long now = System.currentTimeMillis();
        // Stale when no fetch has succeeded yet or more than one hour (3,600,000 ms) has passed: a
        // fetch at time t is stale from t + 3,600,001 ms on.
        if (lastTokenRequestTime == 0 || (now - lastTokenRequestTime) > TimeUnit.HOURS.toMillis(1)) {
            return true;
        }
        return false;
    }

    /**
     * 从服务器获取Token
     *
     * @param callback HttpCallback
     */
    public static void requestGameToken(final HttpHelper.HttpCallback callback) {
        String savedGameToken = PreferencesUtils.getString("cmcp", "");
        long expireTime = PreferencesUtils.getLong("cmcp-expire-time", -1);
        long curTimeSecs = System.currentTimeMillis() / 1000;
        final String token = AccountManager.getInstance().getToken2();
        // True when the expiry lies more than 30 days (2,592,000 seconds) past now; this flag and
        // the saved token appear only in log lines.
        boolean isTempGameToken = (expireTime - 30 * 24 * 3600) > curTimeSecs;
        // Without an account token no request is made and the callback is not called, so queued
        // callbacks stay on the list until a later notifyTokenResult.
        if (TextUtils.isEmpty(token)) {
            LogFacade.debug("gamesdk_token", "requestH5GameToken token is null and isTempGameToken: " + isTempGameToken + " hasSavedGameToken: " + !TextUtils.isEmpty(savedGameToken));
            return;
        } else {
            final boolean finalIsTempGameToken = isTempGameToken;
            ThreadUtils.execute(new ThreadUtils.ThreadTask() {
                @Override
                public String getName() {
                    return "initGameAccountInfo";
                }

                public void run() {
                    TokenGetBean gameTokenBean = new TokenGetBean();
                    gameTokenBean.setApp_id(GameInfoRepository.getInstance().getAppId());
                    gameTokenBean.setToken(token);
                    // The server answers with a map keyed by channel, and only the cmcp entry is
                    // read back below.
                    List<String> channel_id = new ArrayList<>();
                    channel_id.add("cmcp");
                    gameTokenBean.setChannel_id(channel_id);
                    String json = JsonUtils.toJson(gameTokenBean);
                    String impl = TokenApi.getTokenUrl();
                    try {
                        LogFacade.debug("gamesdk_token", "getTokenUrl: " + impl);
                        String response = HttpHelper.request(impl, null, json);
                        ResponseBean responseBean = JsonUtils.fromJson(new TypeToken<ResponseBean>() {
                        }, response);
                        if (responseBean != null && responseBean.isSuccess()) {
                            Map<String, GameTokenBean> data = responseBean.getData();
                            GameTokenBean tokenBean = null;
                            if (data != null) {
                                tokenBean = data.get("cmcp");
                            }
                            if (tokenBean != null) {
                                String gameToken = tokenBean.getGame_token();
                                long expireTime = tokenBean.getExpire_time();
                                LogFacade.debug("gamesdk_token", "saveGameTokenToLocal isTempGameToken: " + finalIsTempGameToken + " expire_time: " + expireTime);
                                // The token is saved and the failure count reset before the
                                // callback runs, so code reading preferences from a callback sees
                                // the new token.
                                saveGameToken(tokenBean);
                                lastTokenRequestTime = System.currentTimeMillis();
                                failureCount = 0;
                                if (callback != null) {
                                    callback.onSuccess(gameToken);
                                }
                            } else {
                                LogFacade.debug("gamesdk_token", "initGameAccountInfo fail response: " + response);
                                new TokenErrorReport().reportTokenError(3, 2, "请求到的数据为空", json, response);
                                // A successful response without a cmcp entry counts as a failure
                                // and goes through the retry path.
                                retryRequestToken(callback, "GetToken: Missing data");
                            }
                        } else {
                            LogFacade.debug("gamesdk_token", "initGameAccountInfo fail2 response: " + response);
                            String errMsg = "GetToken: " + (responseBean != null ? (responseBean.getCode() + " " + responseBean.getMsg()) : "Network error");
                            retryRequestToken(callback, errMsg);
                            new TokenErrorReport().reportTokenError(3, 1, "请求失败", json, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogFacade.debug("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
                        retryRequestToken(callback, "Exception: " + e.getMessage());
                        new TokenErrorReport().reportTokenError(3, 3, "请求异常", json, "requestH5GameToken error" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Each failure starts a fresh fetch until three retries have been made. Traced from 0:
     * failures one to three raise the count to 1, 2 and 3 with a retry each, and the fourth resets
     * it to 0 and calls onFailure, which through getGameToken's callback notifies the queue with
     * the message.
     */
    private static void retryRequestToken(HttpHelper.HttpCallback callback, String msg) {
        if (failureCount < 3) {
            failureCount++;
            requestGameToken(callback);
        } else {
            failureCount = 0;
            saveGameToken(null);
            if (callback != null) {
                callback.onFailure(new RuntimeException(msg));
            }
        }
    }


    /**
     * Only a non-null bean is written; the token and its expiry are stored together.
     */
    private static void saveGameToken(GameTokenBean bean) {
        if (bean != null) {
            PreferencesUtils.putString("cmcp", bean.getGame_token());
            PreferencesUtils.putLong("cmcp-expire-time", bean.getExpire_time());
        }
    }
}
