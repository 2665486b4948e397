/*
 * Keeps the signed-in session (user id, token and restore payload) in one in-memory UserInfoBean
 * guarded by a lock, and mirrors each session field into preferences so the getters can answer
 * from the cache when no bean is held. login chooses a path: an existing session only starts
 * membership loading, a non-empty restore payload leads to authLogin, and otherwise guestLogin
 * runs. Both login requests and refreshToken post the same JSON common params with a fresh request
 * id and parse the reply with Gson. On a zero ret they store the result; failures are logged and
 * sent to TokenErrorReport together with that request id.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;

import com.cmcm.cmgame.LoginCallback;
import com.cmcm.cmgame.RestorePayloadListener;
import com.cmcm.cmgame.bean.CommonRes;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.membership.MemberManager;
import com.cmcm.cmgame.membership.MembershipManager;
import com.cmcm.cmgame.membership.MembershipPresenter;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.cmcm.cmgame.user.request.GameRequestParams;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.google.gson.Gson;

import okhttp3.RequestBody;

/**
 * Process-wide singleton created lazily by SingletonHolder. The constructor loads the native
 * library when it is shipped; nothing here calls into it.
 */
public class AccountManager {

    /**
     * Guards reads and writes of userInfo and is held for the whole of updateLoginInfo; Java
     * monitors are reentrant, so the nested setUserInfo call there does not deadlock.
     */
    private final Object lock = new Object();

    /**
     * Null until updateLoginInfo accepts a response; while null, getToken2, getUid2 and
     * getRestorePayload read the preference cache instead.
     */
    private UserInfoBean userInfo;

    /**
     * Second source for the restore payload, read only by getTrulyRestorePayload when the stored
     * payload is empty.
     */
    private String tmpRestorePayload;

    /**
     * Runs once, when SingletonHolder is first touched; a missing native library is only logged,
     * so construction still succeeds.
     */
    private AccountManager() {
        try {
            System.loadLibrary("native-gamesdk");
        } catch (UnsatisfiedLinkError e) {
            LogFacade.info("gamesdk_Request", "native-gamesdk not bundled");
        }
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copies the reference under the lock so callers see the latest bean set by setUserInfo.
     */
    private UserInfoBean getUserInfo() {
        UserInfoBean userInfo = null;
        synchronized (lock) {
            userInfo = this.userInfo;
        }
        return userInfo;
    }

    private void setUserInfo(UserInfoBean info) {
        synchronized (lock) {
            this.userInfo = info;
        }
    }

    /**
     * Prefers the in-memory bean; with no bean, returns the cached token, or an empty string if
     * none was ever stored.
     */
    public String getToken2() {
        String token = "";
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            token = userInfo.getToken();
        } else {
            token = PreferencesUtils.getString("key_biz_token_cache", "");
        }
        return token;
    }

    /**
     * Same fallback as getToken2, and 0 means no user: a fresh install with no bean and no cached
     * id yields 0, so isLoggedIn is false.
     */
    public long getUid2() {
        long uid = 0L;
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            uid = userInfo.getUid();
        } else {
            uid = PreferencesUtils.getLong("key_user_id_cache", 0L);
        }
        return uid;
    }

    /**
     * Falls back to the cached payload, which saveSession clears to an empty string.
     */
    public String getRestorePayload() {
        String restorePayload = "";
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            restorePayload = userInfo.getRestorePayLoad();
        } else {
            restorePayload = PreferencesUtils.getString("key_restore_payload_cache", "");
        }
        return restorePayload;
    }

    /**
     * Both parts are required: a cached token with uid 0 still counts as logged out, and so does
     * uid 42 with an empty token.
     */
    public boolean isLoggedIn() {
        return getUid2() != 0L && !TextUtils.isEmpty(getToken2());
    }

    /**
     * getTrulyRestorePayload may copy tmpRestorePayload into storage as a side effect before
     * authLogin runs; the result always arrives through callback, directly on the logged-in and
     * invalid-URL paths and from the HttpHelper callback otherwise.
     */
    public void login(LoginCallback callback) {
        if (!isLoggedIn()) {
            final String cachedPayload = getTrulyRestorePayload();
            if (TextUtils.isEmpty(cachedPayload)) {
                guestLogin(callback);
            } else {
                authLogin(callback);
            }
        } else {
            // Already logged in: no request is made, membership data is loaded and success is
            // reported at once.
            initMembership();
            callback.onResult(true, null);
        }
    }

    /**
     * Reached from login only when no restore payload exists, so the server is asked for a new
     * tourist account.
     */
    private void guestLogin(final LoginCallback callback) {
        LogFacade.debug("gamesdk_Request", "get tourist account");
        String url = ApiEndpoints.touristLoginUrl;
        // Rejects an empty URL or one without an http or https scheme before any network call, and
        // reports failure to the callback.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            LogFacade.info("gamesdk_Request", "guestLogin error and url: " + url);
            callback.onResult(false, "GuestLogin: Invalid URL");
            return;
        }

        // One request id goes into the headers and every error report, so they can be matched.
        // The body carries the common params (app id, device, token, restore payload).
        final String requestId = HttpHelper.newRequestId();
        HttpHelper.post(url, HttpHelper.buildHeaders(requestId),
                RequestBody.create(HttpHelper.MEDIA_TYPE, new GameRequestParams().toJsonString()), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A ret of 0 is the only success; a non-zero ret passes the server's ret and
                // message back to the caller, and a missing respCommon is treated as an abnormal
                // reply.
                LoginInfoBean loginInfoBean = new Gson().fromJson(result, LoginInfoBean.class);
                CommonRes common = loginInfoBean.getRespCommon();
                if (common != null) {
                    int ret = common.getRet();
                    if (ret == 0) {
                        LogFacade.info("gamesdk_Request", "游客登录成功");
                        updateLoginInfo(loginInfoBean);
                        // updateLoginInfo returns silently on a missing user or empty token, so
                        // success is read back from the stored state rather than assumed from ret
                        // 0.
                        boolean loggedIn = isLoggedIn();
                        callback.onResult(loggedIn, loggedIn ? null : "GuestLogin: Empty Token");
                    } else {
                        LogFacade.error("gamesdk_Request", "游客登录失败，ret：" + requestId + " === " + result);
                        callback.onResult(false, "GuestLogin: " + ret + " " + common.getMsg());
                        TokenErrorReport report = new TokenErrorReport();
                        report.reportTokenError(1, 1, "请求失败", requestId, result);
                    }
                } else {
                    LogFacade.error("gamesdk_Request", "游客登录数据异常");
                    callback.onResult(false, "GuestLogin: Invalid RespCommon");
                    TokenErrorReport report = new TokenErrorReport();
                    report.reportTokenError(1, 3, "请求异常", requestId, result);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                LogFacade.info("gamesdk_Request", "游客登录失败", e);
                callback.onResult(false, "GuestLogin: Post Failed " + e.getMessage());
                TokenErrorReport report = new TokenErrorReport();
                report.reportTokenError(1, 3, "请求异常", requestId, "error: " + e.getMessage());
            }
        });
    }

    /**
     * Accepts a login reply only if it has a user with a non-empty token; otherwise nothing
     * changes and the error is reported without a request id. On acceptance it swaps in the bean,
     * writes token, uid, payload and the logged-in flag to preferences, and then caches the masked
     * mobile and notifies the listener.
     */
    public void updateLoginInfo(LoginInfoBean loginInfo) {
        synchronized (lock) {
            UserInfoBean userInfo = loginInfo.getUserInfo();
            if (userInfo == null || userInfo.getToken().isEmpty()) {
                LogFacade.error("gamesdk_Request", "更新用户数据，token为空");
                TokenErrorReport report = new TokenErrorReport();
                report.reportTokenError(1, 2, "请求到的数据为空", "", "");
                return;
            }
            LogFacade.info("gamesdk_Request", "updateLoginInfo loginInfo: " + maskForLog(userInfo.getRestorePayLoad()));
            setUserInfo(userInfo);
            PreferencesUtils.putString("key_biz_token_cache", userInfo.getToken());
            PreferencesUtils.putLong("key_user_id_cache", userInfo.getUid());
            PreferencesUtils.putString("key_restore_payload_cache", userInfo.getRestorePayLoad());
            PreferencesUtils.putBoolean("key_account_is_login", true);

            // 缓存用户账号信息
            UserInfoBean.Mobile m = userInfo.getMobile();
            // MorePopupWindow reads this key for its login label, and an empty value (no mobile)
            // shows the not-logged-in text.
            PreferencesUtils.putString("key_masked_mobile", m != null ? m.getMaskedMobile() : "");

            // The listener is called while lock is still held, and only when the payload is
            // non-empty.
            RestorePayloadListener listener = AppConfig2.getRestorePayloadListener();
            if (!TextUtils.isEmpty(userInfo.getRestorePayLoad()) && (listener != null)) {
                listener.onRestorePayload(userInfo.getRestorePayLoad());
            }
        }
    }

    public void refreshMembership() {
        AccountRefresher.refresh();
    }

    /**
     * Needs a logged-in session and skips when key_last_refresh_token holds a positive timestamp
     * that ConfigUtils.isSameDay accepts. Unlike the login paths it has no callback; outcomes are
     * only logged and reported with first code 2.
     */
    public void refreshToken() {
        if (!isLoggedIn()) {
            LogFacade.info("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }
        long lastRefreshTokenTimestamp = PreferencesUtils.getLong("key_last_refresh_token", 0L);
        // The timestamp is written only after a successful refresh, so a failed attempt leaves the
        // next call free to try again the same day.
        if (lastRefreshTokenTimestamp > 0L && ConfigUtils.isSameDay(lastRefreshTokenTimestamp)) {
            LogFacade.info("gamesdk_Request", "今天刷新token已完成");
            return;
        }

        LogFacade.info("gamesdk_Request", "开始刷新token");
        String url = ApiEndpoints.refreshTokenUrl;
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            LogFacade.info("gamesdk_Request", "performRefreshToken error and url: " + url);
            return;
        }

        final String requestId = HttpHelper.newRequestId();
        HttpHelper.post(url, HttpHelper.buildHeaders(requestId),
                RequestBody.create(HttpHelper.MEDIA_TYPE, new GameRequestParams().toJsonString()), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                RefreshTokenBean tokenBean = new Gson().fromJson(result, RefreshTokenBean.class);
                if (tokenBean.getRespCommon() != null) {
                    int ret = tokenBean.getRespCommon().getRet();
                    if (ret == 0) {
                        // A zero ret with an empty refreshToken still counts as a failure: the old
                        // token stays, and the empty data is reported.
                        if (!TextUtils.isEmpty(tokenBean.getRefreshToken())) {
                            LogFacade.info("gamesdk_Request", "刷新token成功");
                            // The token is stored before the timestamp; the restore payload is
                            // replaced only when the reply carries a non-empty one, so an omitted
                            // payload keeps the old value.
                            setToken2(tokenBean.getRefreshToken());
                            PreferencesUtils.putLong("key_last_refresh_token", System.currentTimeMillis());

                            if (!TextUtils.isEmpty(tokenBean.getRestorePayload())) {
                                setRestorePayload(tokenBean.getRestorePayload());
                                RestorePayloadListener listener = AppConfig2.getRestorePayloadListener();
                                if (listener != null) {
                                    listener.onRestorePayload(tokenBean.getRestorePayload());
                                }
                            }
                        } else {
                            TokenErrorReport report = new TokenErrorReport();
                            report.reportTokenError(2, 2, "请求到的数据为空", requestId, result);
                        }
                    } else {
                        LogFacade.error("gamesdk_Request", "刷新token失败，ret：" + ret);
                        TokenErrorReport report = new TokenErrorReport();
                        report.reportTokenError(2, 3, "请求异常", requestId, result);
                    }
                } else {
                    LogFacade.error("gamesdk_Request", "刷新token数据异常");
                    TokenErrorReport report = new TokenErrorReport();
                    report.reportTokenError(2, 1, "请求失败", requestId, result);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                LogFacade.info("gamesdk_Request", "请求刷新token接口异常了：", e);
                TokenErrorReport report = new TokenErrorReport();
                report.reportTokenError(2, 3, "请求异常", requestId, "error: " + e.getMessage());
            }
        });
    }

    /**
     * Exchanges the stored restore payload for a session; unlike guestLogin it checks the token
     * itself before updateLoginInfo, so an empty token is reported with this request id.
     */
    private void authLogin(final LoginCallback callback) {
        LogFacade.info("gamesdk_Request", "开始AuthLogin");
        String url = ApiEndpoints.authLoginUrl;
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            LogFacade.info("gamesdk_Request", "performAuthLogin error and url: " + url);
            callback.onResult(false, "AuthLogin: Invalid URL");
            return;
        }

        final String requestId = HttpHelper.newRequestId();
        HttpHelper.post(url, HttpHelper.buildHeaders(requestId),
                RequestBody.create(HttpHelper.MEDIA_TYPE, new GameRequestParams().toJsonString()), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LoginInfoBean loginInfoBean = new Gson().fromJson(result, LoginInfoBean.class);
                CommonRes common = loginInfoBean.getRespCommon();
                if (common != null) {
                    int ret = common.getRet();
                    if (ret == 0) {
                        LogFacade.info("gamesdk_Request", "AuthLogin成功");
                        if (loginInfoBean.getUserInfo() == null || loginInfoBean.getUserInfo().getToken().isEmpty()) {
                            callback.onResult(false, "AuthLogin: Empty Token");
                            LogFacade.info("gamesdk_Request", "performAuthLogin，token为空");
                            TokenErrorReport report = new TokenErrorReport();
                            report.reportTokenError(4, 2, "请求到的数据为空", requestId, result);
                        } else {
                            updateLoginInfo(loginInfoBean);
                            callback.onResult(true, null);
                        }
                    } else {
                        LogFacade.error("gamesdk_Request", "AuthLogin失败，ret：" + ret);
                        callback.onResult(false, "AuthLogin: " + ret + " " + common.getMsg());
                        TokenErrorReport report = new TokenErrorReport();
                        report.reportTokenError(4, 1, "请求失败", requestId, result);
                    }
                } else {
                    LogFacade.error("gamesdk_Request", "AuthLogin数据异常");
                    callback.onResult(false, "AuthLogin: Invalid RespCommon");
                    TokenErrorReport report = new TokenErrorReport();
                    report.reportTokenError(4, 3, "请求异常", requestId, result);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                LogFacade.info("gamesdk_Request", "请求AuthLogin接口异常了：", e);
                callback.onResult(false, "AuthLogin: Post Failed " + e.getMessage());
                TokenErrorReport report = new TokenErrorReport();
                report.reportTokenError(4, 3, "请求异常", requestId, "error: " + e.getMessage());
            }
        });
    }

    /**
     * Updates the held bean in place, or only the cache when no bean exists, so getToken2 returns
     * the new value either way.
     */
    private void setToken2(String token) {
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setToken(token);
        }
        PreferencesUtils.putString("key_biz_token_cache", token);
    }

    /**
     * Same in-place-or-cache update as setToken2, applied to the payload.
     */
    private void setRestorePayload(String restorePayload) {
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setRestorePayLoad(restorePayload);
        }
        PreferencesUtils.putString("key_restore_payload_cache", restorePayload);
    }

    /**
     * Returns the stored payload if it is non-empty. Otherwise it persists tmpRestorePayload
     * through setRestorePayload, so later getRestorePayload calls return it, and returns that.
     * Otherwise it returns an empty string.
     */
    private String getTrulyRestorePayload() {
        String payload = getRestorePayload();
        LogFacade.info("gamesdk_Request", "getTrulyRestorePayload restorePayLoad: " + maskForLog(payload)
                + " tmpRestorePayLoad: " + maskForLog(tmpRestorePayload));

        if (!TextUtils.isEmpty(payload)) {
            return payload;
        } else if (!TextUtils.isEmpty(tmpRestorePayload)) {
            setRestorePayload(tmpRestorePayload);
            return tmpRestorePayload;
        }

        return "";
    }

    // 日志中不输出账号凭据原文
    private static String maskForLog(String value) {
        // Only emptiness is revealed: every non-empty value logs as the same three asterisks.
        return TextUtils.isEmpty(value) ? "empty" : "***";
    }

    /**
     * Exactly one membership source is used, chosen by whether AppConfig2 supplies a presenter.
     */
    private void initMembership() {
        MembershipPresenter membershipPresenter = AppConfig2.getMembershipPresenter();

        if (membershipPresenter != null) {
            MembershipManager.addListener(new MembershipManager.MembershipListener() {
            });
            membershipPresenter.load();
        } else {
            MemberManager.refresh();
        }
    }

    /**
     * Unlike updateLoginInfo, this creates no bean, sets no logged-in flag and notifies no
     * listener. For example, saveSession(0, "") leaves isLoggedIn false and the payload empty, so
     * the next login goes to guestLogin unless tmpRestorePayload is set.
     */
    public void saveSession(long userId, String gameToken) {
        UserInfoBean userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setUid(userId);
            userInfo.setToken(gameToken);
            userInfo.setRestorePayLoad("");
        }
        PreferencesUtils.putLong("key_user_id_cache", userId);
        PreferencesUtils.putString("key_biz_token_cache", gameToken);
        PreferencesUtils.putString("key_restore_payload_cache", "");
    }

    /**
     * The JVM initializes this holder on first access to INSTANCE, so creation is lazy and happens
     * once even across threads.
     */
    private static final class SingletonHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }
}
