/*
 * Hosts one game page. onCreate looks up the game by the id in the intent and sets up the WebView
 * with the JS bridge and a client that can serve first-open requests from FirstPacketUtil. It then
 * builds the menus, loads the ads and attaches the float view before loading the URL. Menu
 * actions, back and the page's exitGame all go through showQuitDialog, which keeps at most one
 * dialog open. Foreground time is summed across onResume and onPause and reported once by
 * reportExit. The static adOwner marks which instance set up the shared GameAdManager, so only
 * that instance releases it.
 */
package com.cmcm.cmgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.TokenCallback;
import com.cmcm.cmgame.a_2;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.account.GameTokenManager;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.ad.GameAdManager;
import com.cmcm.cmgame.ad2.InteractionExpressAdLoader;
import com.cmcm.cmgame.dialog.QuitDialog;
import com.cmcm.cmgame.dialog.ShareDialog;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.popup.MorePopupWindow;
import com.cmcm.cmgame.report.AccountReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.report.ReportItem;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.FirstPacketUtil;
import com.cmcm.cmgame.utils.IWebView;
import com.cmcm.cmgame.view.FixedMenuView;
import com.cmcm.cmgame.view.FloatMenuView;

import org.json.JSONObject;

/**
 * Plays one H5 game in a WebView. The page talks to the SDK through the JS object "GameJs"
 * (reportGameData, showRewardAd, showInteractionAd, showBanner, hideBanner, requestGameToken,
 * exitGame). The fixed menu (more/close) and the floating menu sit over the page; back and close
 * open the quit dialog. On close the played seconds go to the report endpoint and the host.
 */
public class H5GameActivity extends BaseH5GameActivity {
    private static final String EXTRA_GAME_ID = "ext_game_id";
    private static final String EXTRA_SOURCE = "ext_source";
    /**
     * Static, so the cmplay script is downloaded at most once per process even when several game
     * pages open.
     */
    private static boolean cmplayJsRequested;
    /**
     * The last page that set up the shared ad manager; onDestroy releases the manager only while
     * the destroyed page is still the owner, so an older page closing after a newer one opened
     * leaves the newer one's ads alone.
     */
    private static H5GameActivity adOwner;

    private GameInfo gameInfo;
    private String gameId;
    private WebView webView;
    private FrameLayout rootLayout;
    private View loadingView;
    private FirstPacketUtil firstPacketUtil;
    private QuitDialog quitDialog;
    private com.cmcm.cmgame.view.a_2 floatView;
    /**
     * This class never reads it; it is only kept for callers through the accessors.
     */
    private boolean clearTTRewardFlag;
    /**
     * elapsedRealtime at the last onResume, or 0 while paused, so one open span is counted at a
     * time.
     */
    private long resumeTime;
    /**
     * Sum of finished foreground spans in milliseconds.
     */
    private long playMillis;
    /**
     * Guards reportExit, which both a finishing onPause and onDestroy call.
     */
    private boolean exitReported;

    /**
     * Records the game as recently played, tells the host about the click and opens the page.
     */
    public static void start(Context context, GameInfo gameInfo, ReportItem item) {
        // With a null context or game, nothing is recorded and nothing opens.
        if (context == null || gameInfo == null) {
            return;
        }
        GameInfoRepository.addRecentGame(gameInfo.getGameId());
        a_2.notifyGameClick(gameInfo.getName(), gameInfo.getGameId());
        Intent intent = new Intent(context, H5GameActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameInfo.getGameId());
        // The source is an empty string when no report item is given.
        intent.putExtra(EXTRA_SOURCE, item != null ? item.itemId : "");
        // Starting an activity from a non-Activity context needs a new task; the quit dialog's
        // next game takes this path through the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isClearTTRewardFlag() {
        return clearTTRewardFlag;
    }

    public void setClearTTRewardFlag(boolean clearTTRewardFlag) {
        this.clearTTRewardFlag = clearTTRewardFlag;
    }

    @Override
    public boolean isQuitDialogShowing() {
        return quitDialog != null && quitDialog.isShowing();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        gameInfo = GameInfoRepository.getGameInfo(gameId);
        // The page finishes before setContentView, leaving webView and the other views null, which
        // is why onDestroy and reportExit check for null.
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getGameUrl())) {
            LogFacade.error("gamesdk_h5game", "no game for id " + gameId);
            finish();
            return;
        }
        setContentView(R.layout.cmgame_sdk_activity_h5_game);
        rootLayout = findViewById(R.id.cmgame_sdk_h5_root);
        loadingView = findViewById(R.id.cmgame_sdk_h5_loading);
        webView = findViewById(R.id.cmgame_sdk_web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets game audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new GameJs(), "GameJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Interception works only in first-open mode once firstPacketUtil exists; a null
                // response falls through to the normal network load.
                if (FirstPacketUtil.sFirstOpen && firstPacketUtil != null) {
                    WebResourceResponse response = firstPacketUtil.getInterceptResponse(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires on every finished load, including reloads, which show the loading view
                // again in reloadGame.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                H5ErrorReport.reportError("webview-" + gameId, errorCode, description);
            }
        });

        // Menus, ads and the float view are set up before the URL loads, so page calls to GameJs
        // find the ad manager ready.
        initMenus();
        initAds();
        attachFloatView();

        // Created after the client is installed, which is why the client checks it for null.
        firstPacketUtil = new FirstPacketUtil(this);
        if (FirstPacketUtil.sFirstOpen) {
            if (!cmplayJsRequested) {
                cmplayJsRequested = true;
                FirstPacketUtil.downloadCmplayJs(this);
            }
            // In first-open mode FirstPacketUtil chooses the final URL and hands it back through
            // IWebView; the callback checks webView in case onDestroy already cleared it.
            firstPacketUtil.loadUrl(gameInfo.getGameUrl(), new IWebView() {
                @Override
                public void loadUrl(String url) {
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });
        } else {
            webView.loadUrl(gameInfo.getGameUrl());
        }
        a_2.notifyState(1);
    }

    private void initMenus() {
        FixedMenuView fixedMenu = findViewById(R.id.cmgame_sdk_fixed_menu);
        // When sharing is enabled, the fixed menu's refresh button opens the more dialog;
        // otherwise it reloads the game.
        final boolean showMore = AppConfig2.isShareEnabled();
        fixedMenu.updateRefreshIcon(showMore, true);
        fixedMenu.setOnItemClickListener(new FixedMenuView.OnMenuActionListener() {
            @Override
            public void onRefresh() {
                if (showMore) {
                    showMoreDialog();
                } else {
                    reloadGame();
                }
            }

            @Override
            public void onClose() {
                showQuitDialog();
            }
        });
        FloatMenuView floatMenu = findViewById(R.id.cmgame_sdk_float_menu);
        floatMenu.setClickItemListener(new MorePopupWindow.Listener() {
            @Override
            public void onRefresh() {
                reloadGame();
            }

            @Override
            public void onFeedback() {
                showMoreDialog();
            }

            @Override
            public void onLogin() {
                // Login from the float menu only reports the action and shows a toast.
                new AccountReport().reportAccount("game_menu", 1, "", "");
                Toast.makeText(H5GameActivity.this, R.string.cmgame_sdk_item_login, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExit() {
                showQuitDialog();
            }
        });
    }

    private void initAds() {
        ViewGroup bannerContainer = findViewById(R.id.cmgame_sdk_banner_container);
        ViewGroup interactionContainer = findViewById(R.id.cmgame_sdk_interaction_container);
        GameDataRequest.requestGameAdConfig(gameId, false);
        GameAdManager adManager = GameAdManager.getInstance();
        adManager.init(this, gameInfo, bannerContainer, interactionContainer);
        // This page claims the shared manager before its loads start; a page opened later
        // overwrites the claim.
        adOwner = this;
        adManager.loadRewardAd();
        adManager.loadBannerAd();
        adManager.loadInteractionAd();
        // The express interaction loader is separate from GameAdManager and is not kept.
        new InteractionExpressAdLoader(this).loadInteraction(AdIdConfig.getExpressInteractionId());
    }

    private void attachFloatView() {
        floatView = a_2.getFloatView();
        // The float view may be absent, and then nothing is attached or detached.
        if (floatView != null) {
            floatView.attach(rootLayout);
        }
    }

    private void reloadGame() {
        if (webView != null) {
            // Shows the loading view again; onPageFinished hides it once the reload completes.
            loadingView.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    private void showMoreDialog() {
        ShareDialog dialog = new ShareDialog(this, gameId, 0);
        dialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onShared() {
                LogFacade.debug("gamesdk_h5game", "shared " + gameId);
            }

            @Override
            public void onFeedback() {
                // Feedback is sent through the error report with code 0 under a feedback- prefixed
                // tag.
                H5ErrorReport.reportError("feedback-" + gameId, 0, "user feedback");
                Toast.makeText(H5GameActivity.this, R.string.cmgame_sdk_feedback_thanks, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReload() {
                reloadGame();
            }

            @Override
            public void onBind() {
                new AccountReport().reportAccount("more_dialog", 1, "", "");
            }
        });
        dialog.show();
    }

    private void showQuitDialog() {
        // Stops a second dialog stacking when back, close and the page's exitGame come in quick
        // succession.
        if (isQuitDialogShowing()) {
            return;
        }
        quitDialog = new QuitDialog(this, 1, gameInfo.getTypeTagList(), gameInfo.getName(), "quit_ad",
                new QuitDialog.QuitListener() {
                    @Override
                    public void onQuit() {
                        finish();
                    }

                    @Override
                    public void onGameStart(String nextGameId) {
                        // The next game opens through the application context, and this page
                        // finishes even when the next id has no game info.
                        GameInfo next = GameInfoRepository.getGameInfo(nextGameId);
                        if (next != null) {
                            start(getApplicationContext(), next, new ReportItem("quit_recommend", "", "v2", 0, 0));
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        quitDialog.show();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new foreground span.
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the open span and zeroes resumeTime, so getPlayTimeSeconds doesn't count it twice.
        if (resumeTime > 0) {
            playMillis += SystemClock.elapsedRealtime() - resumeTime;
            resumeTime = 0;
        }
        // Reports while finishing so the play time is sent as soon as the page leaves;
        // exitReported stops onDestroy from sending it again.
        if (isFinishing()) {
            reportExit();
        }
    }

    /**
     * Seconds the page was in front.
     */
    public int getPlayTimeSeconds() {
        // Includes the span still running: playMillis 61500 plus 2000 ms since resume gives 63500,
        // and integer division gives 63 seconds.
        long millis = playMillis;
        if (resumeTime > 0) {
            millis += SystemClock.elapsedRealtime() - resumeTime;
        }
        return (int) (millis / 1000);
    }

    private void reportExit() {
        // A null gameInfo means onCreate bailed out and nothing was played.
        if (exitReported || gameInfo == null) {
            return;
        }
        exitReported = true;
        int seconds = getPlayTimeSeconds();
        GameDataRequest.reportPlayTime(gameId, seconds);
        a_2.notifyPlayTime(gameId, seconds);
        a_2.notifyState(2);
        // An in-app broadcast so receivers of cmgamesdk_notifychange can refresh after a game
        // ends.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cmgamesdk_notifychange"));
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without a finishing pause; the exitReported guard keeps it to one
        // report.
        reportExit();
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        if (floatView != null) {
            floatView.detach();
        }
        // A non-null gameInfo means initAds ran; the ad manager is released only while this page
        // still owns it.
        if (gameInfo != null && adOwner == this) {
            adOwner = null;
            GameAdManager.getInstance().release();
        }
        if (webView != null) {
            // The bridge is detached before destroy, so the page can no longer reach this
            // activity.
            webView.removeJavascriptInterface("GameJs");
            webView.destroy();
            // Nulled so later callJs runs and IWebView callbacks become no-ops.
            webView = null;
        }
        super.onDestroy();
    }

    private void callJs(final String script) {
        // Callers run on the bridge thread or in token callbacks, so the script is posted to the
        // UI thread, where the WebView must be used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Calls from the game page; they arrive on the WebView's bridge thread.
     */
    private class GameJs {
        @JavascriptInterface
        public void reportGameData(String gameData) {
            // Runs directly on the bridge thread, since it does no view work.
            GameDataRequest.reportGameData(gameId, gameData);
            a_2.notifyGameResult(gameData);
        }

        @JavascriptInterface
        public void showRewardAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The AdCallback forwards each request to the shared manager; shown is passed
                    // to the page as window.onRewardAdResult(true or false).
                    boolean shown = GameAdManager.getInstance().showRewardAd(new AdCallback() {
                        @Override
                        public void loadRewardAd() {
                            GameAdManager.getInstance().loadRewardAd();
                        }

                        @Override
                        public void setAdPosition(String sceneName) {
                            // The scene name is only logged here.
                            LogFacade.debug("gamesdk_h5game", "reward ad from " + sceneName);
                        }

                        @Override
                        public void loadBannerAd() {
                            GameAdManager.getInstance().loadBannerAd();
                        }

                        @Override
                        public void showBannerAd() {
                            GameAdManager.getInstance().showBannerAd();
                        }

                        @Override
                        public void destroyBannerAd() {
                            // The page's destroy-banner request maps to destroyAd.
                            GameAdManager.getInstance().destroyAd();
                        }

                        @Override
                        public void loadInteractionAd() {
                            GameAdManager.getInstance().loadInteractionAd();
                        }

                        @Override
                        public void showInteractionAd() {
                            GameAdManager.getInstance().showInteractionAd();
                        }
                    });
                    // The leading "window.onRewardAdResult &&" skips the call when the page
                    // defines no such handler.
                    callJs("window.onRewardAdResult && window.onRewardAdResult(" + shown + ")");
                }
            });
        }

        @JavascriptInterface
        public void showInteractionAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAdManager.getInstance().showInteractionAd();
                }
            });
        }

        @JavascriptInterface
        public void showBanner() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAdManager.getInstance().showBannerAd();
                }
            });
        }

        @JavascriptInterface
        public void hideBanner() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding the banner destroys the ad rather than just making it invisible.
                    GameAdManager.getInstance().destroyAd();
                }
            });
        }

        /**
         * The game token comes back through window.onGameToken(token, error).
         */
        @JavascriptInterface
        public void requestGameToken() {
            // Each call registers a new callback, so every request gets its own answer.
            GameTokenManager.addCallback(new TokenCallback() {
                @Override
                public void onResult(String token, String error) {
                    // JSONObject.quote makes each value a valid JS string literal, and nulls
                    // become "", so token null with error "timeout" gives
                    // window.onGameToken("","timeout").
                    callJs("window.onGameToken && window.onGameToken(" + JSONObject.quote(token == null ? "" : token)
                            + "," + JSONObject.quote(error == null ? "" : error) + ")");
                }
            });
        }

        @JavascriptInterface
        public void exitGame() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A page-initiated exit goes through the same quit dialog as the back button.
                    showQuitDialog();
                }
            });
        }
    }
}
