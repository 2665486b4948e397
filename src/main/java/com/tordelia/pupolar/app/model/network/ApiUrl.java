/*
 * Holds every server address as a mutable static string, all derived from one HTTP base plus a
 * socket host and port. The static initializer fills them from system properties when the class
 * first loads, so no field is null on first read; setServer later rebuilds the whole set in one
 * synchronized pass. The two-argument form derives the socket port from the HTTP port. Callers
 * read the fields directly rather than through getters.
 */
package com.tordelia.pupolar.app.model.network;

/**
 * Addresses of the game-centre server. Every URL is built on one base host and port, read from
 * the system properties "pupolar.server.host" (default 127.0.0.1), "pupolar.server.port"
 * (default 18080) and "pupolar.socket.port" (default 18081), or set with {@link #setServer}.
 * Runs and tests point it at the stand-in server this way.
 */
public class ApiUrl {

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 18080;
    public static final int DEFAULT_SOCKET_PORT = 18081;

    public static String BASE_URL;

    // 账号
    public static String LOGIN;
    public static String LOGIN_ALT;
    public static String ACCOUNT_UPDATE;
    public static String UPLOAD_LOG;

    // 游戏
    public static String MY_GAMES;
    public static String TALENT_GAMES;
    public static String RECOMMEND_GAMES;
    public static String TARGET_PAGE_URL;
    public static String PAGE_WITH_LIMIT_URL;
    public static String GAME_RANKING_URL;
    public static String GAME_TA_ID_URL;
    public static String UPLOAD_GAME_DATA_URL;
    public static String GAME_INFO_URL;
    public static String RANK_TOP_URL;

    // 配置
    public static String GLOBAL_CONFIG_URL;
    public static String WALLET_INFO_URL;
    public static String NOTICE_URL;

    // 日志
    public static String RECORD;
    public static String SELF_SERVER_LOG;
    public static String CHANNEL_RECORD;
    public static String LOG_EVENT_URL;
    public static String AD_EVENT_URL;

    // 社交
    public static String LOCATION_UPDATE_URL;
    public static String LOCATION_SYNC_URL;
    public static String SETTINGS_URL;
    public static String ADD_FRIEND_URL;
    public static String FRIENDS_BATCH_URL;
    public static String FRIEND_APPLY_LIST_URL;
    public static String AGREE_FRIEND_URL;
    public static String REJECT_FRIEND_URL;
    public static String FRIEND_APPLY_COUNT_URL;
    public static String DELETE_FRIEND_APPLY_URL;
    public static String FRIEND_LIST_URL;
    public static String DELETE_FRIEND_URL;
    public static String INPUT_RESULT_URL;
    public static String RECOMMEND_PAGE_URL;
    public static String NEARBY_LIST_URL;
    public static String FRIEND_DETAIL_URL;
    public static String SEND_MESSAGE_URL;

    // 福利
    public static String REWARD_INFO_URL;
    public static String TASK_INFO_URL;
    public static String SIGN_INFO_URL;
    public static String WITHDRAW_URL;
    public static String WITHDRAW_CONFIG_URL;
    public static String TRANSACTION_PAGE_URL;
    public static String SIGN_IN_URL;
    public static String TASK_PROGRESS_URL;
    public static String TASK_COMPLETE_URL;
    public static String TASK_LIST_URL;

    // 长连接
    public static String SOCKET_HOST;
    /**
     * Kept apart from the HTTP port: with the three-argument setServer the two are unrelated, and
     * only the two-argument form ties them as port + 1.
     */
    public static int SOCKET_PORT;

    static {
        // Integer.getInteger falls back to the default when a property is missing or not a valid
        // integer, so a bad value quietly gives 18080 or 18081 instead of failing class loading; a
        // host property set to an empty string is used as given.
        setServer(System.getProperty("pupolar.server.host", DEFAULT_HOST),
                Integer.getInteger("pupolar.server.port", DEFAULT_PORT),
                Integer.getInteger("pupolar.socket.port", DEFAULT_SOCKET_PORT));
    }

    /**
     * Points every address at host:port (HTTP) and host:socketPort (socket). Classes that copied
     * a value before the call keep the old one.
     */
    public static synchronized void setServer(String host, int port, int socketPort) {
        // Must be assigned first: every later line concatenates BASE_URL, so moving it down would
        // build those URLs on the previous base, or on "null" during the first call from the
        // static block.
        BASE_URL = "http://" + host + ":" + port;

        // With the defaults this yields a URL ending in ":18080/api/account/login"; each field
        // below is built the same way from its own path.
        LOGIN = BASE_URL + "/api/account/login";
        LOGIN_ALT = BASE_URL + "/api/account/visitor";
        ACCOUNT_UPDATE = BASE_URL + "/api/account/update";
        UPLOAD_LOG = BASE_URL + "/api/file/upload";

        MY_GAMES = BASE_URL + "/api/game/mine";
        TALENT_GAMES = BASE_URL + "/api/game/talent";
        RECOMMEND_GAMES = BASE_URL + "/api/game/mine/delete";
        TARGET_PAGE_URL = BASE_URL + "/api/game/target";
        PAGE_WITH_LIMIT_URL = BASE_URL + "/api/game/page";
        GAME_RANKING_URL = BASE_URL + "/api/game/ranking";
        GAME_TA_ID_URL = BASE_URL + "/api/game/match";
        UPLOAD_GAME_DATA_URL = BASE_URL + "/api/game/data";
        GAME_INFO_URL = BASE_URL + "/api/game/info";
        RANK_TOP_URL = BASE_URL + "/api/game/rank/top";

        GLOBAL_CONFIG_URL = BASE_URL + "/api/config/global";
        WALLET_INFO_URL = BASE_URL + "/api/config/ad";
        NOTICE_URL = BASE_URL + "/api/config/notice";

        RECORD = BASE_URL + "/api/log/record";
        SELF_SERVER_LOG = BASE_URL + "/api/log/self";
        CHANNEL_RECORD = BASE_URL + "/api/log/channel";
        LOG_EVENT_URL = BASE_URL + "/api/log/event";
        AD_EVENT_URL = BASE_URL + "/api/log/ad";

        LOCATION_UPDATE_URL = BASE_URL + "/api/social/location/update";
        LOCATION_SYNC_URL = BASE_URL + "/api/social/location/sync";
        SETTINGS_URL = BASE_URL + "/api/social/im/pull";
        ADD_FRIEND_URL = BASE_URL + "/api/social/friend/add";
        FRIENDS_BATCH_URL = BASE_URL + "/api/social/friend/batch";
        FRIEND_APPLY_LIST_URL = BASE_URL + "/api/social/friend/apply/list";
        AGREE_FRIEND_URL = BASE_URL + "/api/social/friend/agree";
        REJECT_FRIEND_URL = BASE_URL + "/api/social/friend/reject";
        FRIEND_APPLY_COUNT_URL = BASE_URL + "/api/social/friend/apply/count";
        DELETE_FRIEND_APPLY_URL = BASE_URL + "/api/social/friend/apply/delete";
        FRIEND_LIST_URL = BASE_URL + "/api/social/friend/black/list";
        DELETE_FRIEND_URL = BASE_URL + "/api/social/friend/delete";
        INPUT_RESULT_URL = BASE_URL + "/api/social/search";
        RECOMMEND_PAGE_URL = BASE_URL + "/api/social/recommend";
        NEARBY_LIST_URL = BASE_URL + "/api/social/nearby";
        FRIEND_DETAIL_URL = BASE_URL + "/api/social/friend/detail";
        SEND_MESSAGE_URL = BASE_URL + "/api/social/im/send";

        REWARD_INFO_URL = BASE_URL + "/api/welfare/reward";
        TASK_INFO_URL = BASE_URL + "/api/welfare/task/info";
        SIGN_INFO_URL = BASE_URL + "/api/welfare/sign/info";
        WITHDRAW_URL = BASE_URL + "/api/welfare/withdraw";
        WITHDRAW_CONFIG_URL = BASE_URL + "/api/welfare/withdraw/config";
        TRANSACTION_PAGE_URL = BASE_URL + "/api/welfare/transaction";
        SIGN_IN_URL = BASE_URL + "/api/welfare/sign";
        TASK_PROGRESS_URL = BASE_URL + "/api/welfare/task/progress";
        TASK_COMPLETE_URL = BASE_URL + "/api/welfare/task/complete";
        TASK_LIST_URL = BASE_URL + "/api/welfare/task/list";

        // Holds the bare host with no scheme or port, unlike BASE_URL.
        SOCKET_HOST = host;
        SOCKET_PORT = socketPort;
    }

    /**
     * Example: setServer(host, 18080) uses socket port 18081, the same pair as the defaults. The
     * sum is plain int arithmetic, so port Integer.MAX_VALUE would wrap to a negative socket port.
     */
    public static void setServer(String host, int port) {
        setServer(host, port, port + 1);
    }
}
