/*
 * Runs one web-based game full screen and reports how it was played to analytics. initPresenter,
 * reached through onFragmentAction, decodes the launch URI into gameId, GameInfo2 and a file URL,
 * and returns a GameCardDownloader as the presenter. onCreate then builds the views, picks an
 * Egret or WebView runtime from the run type, and asks the presenter to register its listeners.
 * The presenter answers through onUrlReady, which posts message 101 to load the URL a second
 * later; the runtime's GameEventListener callbacks are moved onto the main thread before they
 * touch views. onDestroy releases the runtime and the presenter and reports the total play time.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.ExpressAdLoader;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gameweb.egret.EgretGameHost;
import com.tordelia.pupolar.app.game.gameweb.webview.GameWebViewHost;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.MemCache;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.profile.PersonProfileDialog;
import com.tordelia.pupolar.app.recommend.GameQuitDialog;
import com.tordelia.pupolar.app.recommend.QuitListener;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.view.GameLoadingView;
import com.tordelia.pupolar.app.welfare.WelfareRewardTracker;
import com.tordelia.pupolar.data.GameContract;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWebActivity extends BaseMVPActivity implements View.OnClickListener, GameWebContract.GameWebView, GameEventListener {
    /**
     * Holds the activity itself, not the application context; it is assigned in onCreate and used
     * for ad loading, ad tracking and sharing.
     */
    private Context appContext;

    private String gameId;
    private String gameName = "";
    /**
     * Set in onCreate; onDestroy subtracts it from the current time to get the play time that it
     * logs and tracks.
     */
    private long startTime;
    private GameWebContract.GamePresenter presenter6;
    private String gameUrl;
    /**
     * Starts at construction and is reset when message 101 loads the URL, so game_load_time
     * measures from that load to the runtime's loading-complete callback.
     */
    private long loadStartTime = System.currentTimeMillis();
    /**
     * When false, the back key does nothing at all, but the force-quit button still opens the quit
     * dialog.
     */
    private boolean backEnabled = true;
    /**
     * Copied from GameInfo2.getRunType() in initPresenter; initViews reads it to pick the runtime,
     * so initPresenter must already have run by then.
     */
    private int runtimeType;
    private GameInfo2 gameInfo;

    private FrameLayout gameContainer;
    private GameLoadingView loadingView;
    private GameView2 gameRuntime;
    private View actionView;
    private View forceQuitView;
    private View mikeView;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the activity, which is the main thread. Only message 101 is handled: it
     * loads gameUrl into the runtime, swaps the runtime's view into the container and restarts the
     * load timer.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // gameUrl is read when the message runs, so if onUrlReady fires twice within the
                // delay, both messages load the latest URL.
                gameRuntime.loadUrl(gameUrl);
                // Clearing the container first also detaches the runtime view left by an earlier
                // 101 message; addView would otherwise reject that view because it already has a
                // parent.
                gameContainer.removeAllViews();
                gameContainer.addView(gameRuntime.getView());
                loadStartTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    protected BasePresenter2 onFragmentAction() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    /**
     * Finishes the screen and returns null when there is no intent or no data URI. Otherwise the
     * URI's last path segment is the game id, the "game" query parameter holds GameInfo2 JSON, and
     * "fileUrl" goes to the presenter. For example, a URI ending in /42?game={...}&fileUrl=...
     * gives the id "42".
     */
    protected GameWebContract.GamePresenter initPresenter() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return null;
        }
        Uri data = intent.getData();
        if (data == null) {
            finish();
            return null;
        }

        gameId = data.getLastPathSegment();
        String gameJson = data.getQueryParameter("game");
        String fileUrl = data.getQueryParameter("fileUrl");
        // A missing "game" parameter means null JSON, which Gson turns into a null gameInfo, so
        // the parameter must be present for the next line to work.
        gameInfo = new Gson().fromJson(gameJson, GameInfo2.class);
        gameName = gameInfo.getName();
        runtimeType = gameInfo.getRunType();

        // The player-count event is skipped when the name is empty.
        if (!TextUtils.isEmpty(gameName)) {
            Bundle bundle = new Bundle();
            bundle.putString("game_name", gameName);
            bundle.putString("game_id", gameId);
            AnalyticsUtil.logEvent("game_player_num", bundle);
        }
        // Orientation 2 means portrait; every other value gives landscape.
        setOrientationPortrait(gameInfo.getOrientation() == 2);

        recordGameStart();
        return new GameCardDownloader(this, gameId, gameName, this, fileUrl);
    }

    /**
     * Updates the last play time and records a play on the disk executor, which keeps the database
     * work off the main thread.
     */
    private void recordGameStart() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameDao.updateLastPlayTime(getApplicationContext(), gameId);
                MyGameDao.recordPlay(getApplicationContext(), 0, gameId);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.game_web_activity);
        initViews();

        startGameRuntime();

        startTime = System.currentTimeMillis();

        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_PLAYED_GAME", true);
        // Tells the GameContract content provider, through its "method_set_is_played_game" call,
        // that a game has been played.
        getContentResolver().call(GameContract.CONTENT_URI, "method_set_is_played_game", null, bundle);

        // Set true here and back to false in onDestroy, so the flag covers exactly the lifetime of
        // this screen.
        MemCache.setGameRunning(this, true);
        EventReporter.reportBaseDataAccount();
    }

    /**
     * Starting only asks the presenter to register its listeners; the game URL comes back later
     * through onUrlReady.
     */
    private void startGameRuntime() {
        presenter6.registerListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Registration is retried only for request 2001 when every permission is granted; any
        // other result, including any other request code, finishes the screen. For example,
        // [GRANTED, DENIED] makes allGranted return false, so the screen finishes. Empty result
        // arrays pass both checks, because 0 equals 0 and allGranted has nothing to reject.
        if (requestCode == 2001 && permissions.length == grantResults.length && allGranted(grantResults)) {
            presenter6.registerListeners();
        } else {
            finish();
        }
    }

    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameRuntime != null) {
            gameRuntime.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameRuntime != null) {
            gameRuntime.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending message 101 is dropped first so that it cannot load a URL into a runtime that
        // is being released.
        messageHandler.removeMessages(101);
        if (gameRuntime != null) {
            gameRuntime.release();
        }
        super.onDestroy();
        if (presenter6 != null) {
            presenter6.release();
        }

        // Play time in milliseconds since onCreate. For example, 125400 ms is logged as "125400"
        // and sent as 125 seconds to the reward tracker and the page-view report.
        long playTime = System.currentTimeMillis() - startTime;
        Bundle bundle = new Bundle();
        bundle.putString("play_time", String.valueOf(playTime));
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        AnalyticsUtil.logEvent("game_play_time", bundle);
        EventReporter.reportGameEnd("", gameName, "NO_BATTLE", "normal", String.valueOf(playTime), "platform");

        MemCache.setGameRunning(this, false);

        WelfareRewardTracker.getInstance().trackActivity(gameId, (int) (playTime) / 1000);
        WelfareRewardTracker.getInstance().trackArenaGame(this, gameId);
        EventReporter.reportPageView("game_start_web_page", (playTime) / 1000 + "");
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            showRecommend();
        }
    }

    private void initViews() {
        gameContainer = findViewById(R.id.game_run);
        loadingView = findViewById(R.id.loading_guard);
        // loadAd only schedules the ad request for a second later, so it does not hold up view
        // setup.
        loadAd();

        actionView = findViewById(R.id.action_view);
        forceQuitView = findViewById(R.id.force_quit);
        mikeView = findViewById(R.id.mike);


        forceQuitView.setOnClickListener(this);
        mikeView.setOnClickListener(this);

        Logger2.info("GameWebActivity", "mRuntimeType == " + runtimeType);
        // The KIND_THREE run type uses the Egret host; every other run type uses the WebView host.
        if (runtimeType == GameInfo2.KIND_THREE) {
            gameRuntime = new EgretGameHost(this, gameInfo);
        } else {
            gameRuntime = new GameWebViewHost(this, gameName, gameId);
        }

        gameRuntime.setGameListener(this);
        // The runtime's view is built here but is added to gameContainer only when message 101
        // runs.
        gameRuntime.createView();
        loadingView.setGameIcon(gameInfo.getIconUrl());
        loadingView.setGameTitle(gameName);
    }

    /**
     * presenter6 is assigned only here, and it must be set before onCreate reaches
     * startGameRuntime, which calls into it.
     */
    public void setPresenter(GameWebContract.GamePresenter presenter) {
        this.presenter6 = presenter;
    }

    @Override
    public void onUrlReady(String url) {
        gameUrl = url;
        // Waits 1000 ms before loading through message 101; onDestroy cancels the message if the
        // screen closes first.
        messageHandler.sendEmptyMessageDelayed(101, 1000);
    }

    @Override
    public void showLoadingTips(int percent, String tips) {
        // For example, percent 40 with tips "Loading" shows "Loading   40%", with three spaces
        // between them.
        loadingView.setLoadingTips(tips + "   " + percent + "%");
    }

    @Override
    public void hideLoading() {
        // The check matters because onLoadingComplete calls this 5 seconds later, by which time
        // the screen may already be closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    public void setOrientationPortrait(boolean orientationPortrait) {
        if (orientationPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void onLoadingProgress(final int percent) {
        // Posts to the main thread, since the loading view may only be changed there, whatever
        // thread the runtime reports from.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showLoadingTips(percent, getResources().getString(R.string.game_loading));
            }
        });
    }

    @Override
    public void onLoadingComplete() {
        // The loading screen stays up for 5000 ms after completion before it is hidden.
        AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 5000);

        long loadTime = System.currentTimeMillis() - loadStartTime;
        Bundle bundle = new Bundle();
        bundle.putString("load_time", String.valueOf(loadTime));
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", gameId);
        AnalyticsUtil.logEvent("game_load_time", bundle);
    }

    @Override
    public void onOrientationChange(final boolean portrait) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setOrientationPortrait(portrait);
            }
        });
    }

    /**
     * Kinds 1 and 2 hide and show the force-quit button, and kinds 3 and 4 hide and show the mic
     * button; any other kind changes nothing. Each change rechecks the shared action container.
     */
    @Override
    public void onActionViewChanged(final int kind) {
        final int KIND_FORCE_QUIT_VIEW_SHOW = 2;
        final int KIND_FORCE_QUIT_VIEW_HIDE = 1;
        final int KIND_MIC_PERMISSION_VIEW_SHOW = 4;
        final int KIND_MIC_PERMISSION_VIEW_HIDE = 3;

        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                switch (kind) {
                    case KIND_FORCE_QUIT_VIEW_SHOW:
                        forceQuitView.setVisibility(View.VISIBLE);
                        updateActionVisibility();
                        break;
                    case KIND_FORCE_QUIT_VIEW_HIDE:
                        forceQuitView.setVisibility(View.GONE);
                        updateActionVisibility();
                        break;
                    case KIND_MIC_PERMISSION_VIEW_SHOW:
                        mikeView.setVisibility(View.VISIBLE);
                        updateActionVisibility();
                        break;
                    case KIND_MIC_PERMISSION_VIEW_HIDE:
                        mikeView.setVisibility(View.GONE);
                        updateActionVisibility();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The action container is hidden only when both buttons are GONE, so showing either button
     * shows the container as well.
     */
    private void updateActionVisibility() {
        if (mikeView.getVisibility() == View.GONE && forceQuitView.getVisibility() == View.GONE) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOpenRank() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RankActivity.start(GameWebActivity.this, gameId, gameName);
            }
        });
    }


    @Override
    public void onUpdateRank(final String data) {
        // Runs on the network executor. Empty or malformed data still logs a ranking event, with
        // type and score left at 0; {"type":1,"value":300} logs type 1 with score 300.
        Runnable event = new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int score = 0;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        type = json.optInt("type");
                        score = json.optInt("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ServerRequest.logRankingEvent(gameId, type, score);
            }
        };
        AppExecutors2.getNetworkExecutor().execute(event);
    }

    @Override
    public void onShareResult(final String data) {
        // Only "score" reaches the share text; for example, {"score":88} shares gameName with
        // "88". Malformed JSON shares nothing.
        Runnable event = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    int type = json.optInt("type");

                    int score = json.optInt("score");
                    String id = gameId;
                    ShareUtil.share(appContext, ShareUtil.buildShareContent(appContext, gameName, score + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(event);
    }

    @Override
    public void onUserInfoDialog(final String playerId) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The game passes its params as JSON text; the player's id is under "uid".
                long uid;
                // Malformed JSON returns without showing a dialog, while valid JSON without "uid"
                // shows the profile for uid 0, the optLong default.
                try {
                    uid = new JSONObject(playerId).optLong("uid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                PersonProfileDialog.showProfile(GameWebActivity.this, uid, null, 1, gameName);
            }
        });
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onGameEvent(String event, Bundle bundle) {
        AnalyticsUtil.logEvent(event, bundle);
    }



    /**
     * The activity serves as its own view in the presenter–view pair.
     */
    protected GameWebContract.GameWebView initView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the force-quit button reacts; clicks on other views, mikeView included, fall
        // through and do nothing.
        if (v.getId() == R.id.force_quit) {
            showRecommend();
        }
    }

    private void showRecommend() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new GameQuitDialog(GameWebActivity.this).showWithListener(recommendListener);
            }
        });
    }

    /**
     * Cancel leaves the game running. Confirm runs the runtime's evaluateJs and finishes only from
     * its callback, so if that callback is never invoked, the screen stays open.
     */
    QuitListener recommendListener = new QuitListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            gameRuntime.evaluateJs(new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    finishGame();
                }
            });
        }
    };

    private void finishGame() {
        // The evaluateJs callback may arrive off the main thread, so the finish call is posted
        // there.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void trackEvent(String event) {
        trackEvent(event, null);
    }

    /**
     * Every ad event carries the ad unit id; a null bundle is replaced with a new one before the
     * id is added.
     */
    private void trackEvent(String event, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdConfig.getUnitIdOne(appContext));
        AnalyticsUtil.logEvent(event, bundle);
    }

    private void loadAd() {
        // Runs 1000 ms later on the main thread. The ad shows either when onRendered fires or at
        // once if loadExpressAd returns a container that already holds a view. Both paths clear
        // adContainer first, so only one ad view stays. Any exception is printed and ignored, so
        // an ad problem does not stop the game from loading.
        Runnable event = new Runnable() {
            @Override
            public void run() {
                try {
                    final ViewGroup adContainer = loadingView.getAdContainer();
                    trackEvent("native_express_request");
                    final ExpressAdLoader.ExpressAdContainer expressAdContainer = ExpressAdLoader.loadExpressAd(appContext, AdConfig.getUnitIdOne(appContext),new ExpressAdLoader.ExpressAdListener(){
                        @Override
                        public void onRendered(View view) {
                            super.onRendered(view);
                            adContainer.setVisibility(View.VISIBLE);
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                            trackEvent("native_express_load");
                        }

                        @Override
                        public void onFailed(String reason) {
                            super.onFailed(reason);
                            Bundle bundle = new Bundle();
                            bundle.putString("reason", reason);
                            trackEvent("native_express_fail", bundle);
                        }

                        @Override
                        public void onShown() {
                            super.onShown();
                            trackEvent("native_express_show");
                        }

                        @Override
                        public void onClicked() {
                            super.onClicked();
                            trackEvent("native_express_click");
                        }
                    });
                    if (expressAdContainer != null && expressAdContainer.getAdView()!=null) {
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.removeAllViews();
                        adContainer.addView(expressAdContainer.getAdView());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().executeDelayed(event,1000);
    }
}
