/*
 * Keeps the SDK's process-wide state in static fields: one listener per event kind, the float view
 * and an init flag. init wires up the configuration, loads cached data and starts the account and
 * data requests. Other SDK code calls the notify methods, which hand each event through post to
 * whichever listener is set when the runnable runs. Game lookups and launches read from
 * GameInfoRepository.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.cmgame.abconfig.CloudConfigLoader;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.account.RefreshTokenOnLoginCallback;
import com.cmcm.cmgame.ad2.AdActivityUtils;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.ReportItem;
import com.cmcm.cmgame.utils.AppConfig2;

import java.util.List;

/**
 * The SDK facade the host app calls: setup, the host's callbacks (each kind holds one listener,
 * a later registration replaces it), the floating play-time view and game lookups and launches.
 * Callbacks are delivered on the main thread.
 */
public class a_2 {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static b_2 gameClickCallback;
    private static c_2 playTimeCallback;
    private static d_2 adCallback;
    private static e_2 accountCallback;
    private static f_2 gameResultCallback;
    private static g_2 stateCallback;
    private static h_2 listReadyCallback;
    private static com.cmcm.cmgame.view.a_2 floatView;
    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean initialized;

    /**
     * Sets the SDK up once: app id, server base URL (null or "" keeps the setting's default),
     * cached game data, cloud config, account login with the daily token refresh, and the game
     * list, support and fallback ad-config requests.
     */
    public static synchronized void init(Context context, String appId, String baseUrl) {
        // Later calls return at once, even with a different appId or baseUrl. The flag is set
        // before the rest of the work, so an exception further down still prevents a second run.
        if (initialized) {
            return;
        }
        initialized = true;
        AppConfig2.setContext(context);
        AppConfig2.setAppId(appId);
        if (!TextUtils.isEmpty(baseUrl)) {
            AppConfig2.setBaseUrl(baseUrl);
        }
        // The restore payload is moved to the main thread through post and dropped when no account
        // callback is set at that moment.
        AppConfig2.setRestorePayloadListener(new RestorePayloadListener() {
            @Override
            public void onRestorePayload(final String restorePayload) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (accountCallback != null) {
                            accountCallback.a(restorePayload);
                        }
                    }
                });
            }
        });
        // Disk data is put into GameDataCache before any request is started.
        GameInfoRepository.loadCachedData();
        CloudConfigLoader.init();
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.login(new RefreshTokenOnLoginCallback(accountManager));
        GameDataRequest.requestGameData(false);
        GameDataRequest.requestSupportConfig();
        GameDataRequest.requestGameAdConfig("", true);
        LogFacade.info("gamesdk_init", "init appId: " + appId + " baseUrl: " + AppConfig2.getBaseUrl());
    }

    public static void a(b_2 callback) {
        gameClickCallback = callback;
    }

    public static void a(c_2 callback) {
        playTimeCallback = callback;
    }

    public static void a(d_2 callback) {
        adCallback = callback;
    }

    public static void a(e_2 callback) {
        accountCallback = callback;
    }

    public static void a(f_2 callback) {
        gameResultCallback = callback;
    }

    public static void a(g_2 callback) {
        stateCallback = callback;
    }

    public static void a(h_2 callback) {
        listReadyCallback = callback;
    }

    /**
     * The clearing methods c, d, e, f, g, h and o each null one listener field, in the same order
     * as the setters above.
     */
    public static void c() {
        gameClickCallback = null;
    }

    public static void d() {
        playTimeCallback = null;
    }

    public static void e() {
        adCallback = null;
    }

    public static void f() {
        accountCallback = null;
    }

    public static void g() {
        gameResultCallback = null;
    }

    public static void h() {
        stateCallback = null;
    }

    public static void o() {
        listReadyCallback = null;
    }

    /**
     * The floating play-time view shown over each game; null removes it.
     */
    public static void a(com.cmcm.cmgame.view.a_2 view) {
        floatView = view;
    }

    public static com.cmcm.cmgame.view.a_2 getFloatView() {
        return floatView;
    }

    /**
     * Opens a game the user has not played yet, or the first game when all were played.
     */
    public static void a(Activity activity) {
        List<GameInfo> games = GameInfoRepository.getGameInfoList();
        // Needs an activity and a loaded list; otherwise it only logs.
        if (activity == null || games == null || games.isEmpty()) {
            LogFacade.info("gamesdk_init", "no game to open");
            return;
        }
        List<GameInfo> recent = GameInfoRepository.getRecentGames();
        // Example: games [A, B, C] with recent [A] open B; with recent [A, B, C] the loop finds
        // nothing and A stays the target.
        GameInfo target = games.get(0);
        for (GameInfo game : games) {
            if (!recent.contains(game)) {
                target = game;
                break;
            }
        }
        AdActivityUtils.launchH5Game(activity, target, new ReportItem("new_game", "", "v2", 0, 0));
    }

    public static GameInfo a(String gameId) {
        return GameInfoRepository.getGameInfo(gameId);
    }

    /**
     * Opens the game with this id; an unknown id does nothing.
     */
    public static void b(String gameId) {
        GameInfo info = GameInfoRepository.getGameInfo(gameId);
        if (info == null) {
            LogFacade.info("gamesdk_init", "unknown game " + gameId);
            return;
        }
        // Launched with the application context stored by init, not with an activity.
        AdActivityUtils.launchH5Game(AppConfig2.getContext(), info, new ReportItem("host", "", "v2", 0, 0));
    }

    /**
     * The same list as GameInfoRepository.getGameInfoList, null before any data has loaded.
     */
    public static List<GameInfo> k() {
        return GameInfoRepository.getGameInfoList();
    }

    public static void notifyGameClick(final String gameName, final String gameId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gameClickCallback != null) {
                    // The field is read when the runnable runs, so clearing the callback before
                    // then drops the notice.
                    gameClickCallback.a(gameName, gameId);
                }
            }
        });
    }

    public static void notifyPlayTime(final String gameId, final int seconds) {
        post(new Runnable() {
            @Override
            public void run() {
                if (playTimeCallback != null) {
                    playTimeCallback.a(gameId, seconds);
                }
            }
        });
    }

    public static void notifyAdAction(final String gameId, final int adType, final int adAction) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adCallback != null) {
                    // The fourth argument is always "tt", whatever the ad.
                    adCallback.a(gameId, adType, adAction, "tt");
                }
            }
        });
    }

    public static void notifyGameResult(final String gameResult) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gameResultCallback != null) {
                    gameResultCallback.b(gameResult);
                }
            }
        });
    }

    public static void notifyState(final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateCallback != null) {
                    stateCallback.a(state);
                }
            }
        });
    }

    public static void notifyListReady() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listReadyCallback != null) {
                    listReadyCallback.a();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // On the main thread the notice runs synchronously inside the notifying call. From any
        // other thread it is queued and runs later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
