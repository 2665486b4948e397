/*
 * Runs a game page in a WebView and relays calls that page script makes through JavaScriptBridge,
 * either to a GameEventListener or back into the page. createView builds a fresh WebView with its
 * clients and attaches the bridge. loadUrl, onResume, onPause and release then act on that view,
 * and release nulls it. Login and system-info requests run on background executors and post their
 * script replies to the main thread. Game start and game over are timed through lastReportTime and
 * sent to EventReporter.
 */
package com.tordelia.pupolar.app.game.gameweb.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordelia.pupolar.app.game.gameweb.GameEventListener;
import com.tordelia.pupolar.app.game.gameweb.GameView2;
import com.tordelia.pupolar.app.game.gameweb.JavaScriptBridge;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWebViewHost implements JavaScriptBridge.BridgeListener, GameView2 {
    private Context context;
    private String gameName;
    private String gameId;
    private GameEventListener listener;
    private JavaScriptBridge jsBridge;
    private WebView webView;

    /**
     * Start of the current timing span, reset at construction, at game start and at game over.
     */
    private long lastReportTime;

    public GameWebViewHost(Context context, String gameName, String gameId) {
        this.context = context;
        this.gameName = gameName;
        this.gameId = gameId;

        lastReportTime = System.currentTimeMillis();
    }

    @Override
    public void setGameListener(GameEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void createView() {
        // Destroys an earlier view so a repeated createView does not leave it alive.
        if (webView != null) {
            webView.destroy();
        }

        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File and content URLs may load, but script in a file page cannot read other file URLs or
        // other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new GameWebChromeClient());

        jsBridge = new JavaScriptBridge(context, webView);
        jsBridge.setListener(this);
        jsBridge.attach();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void release() {
        if (webView != null) {
            // The view is blanked, detached from its parent and destroyed. The field is then
            // nulled so later onResume and onPause calls skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void evaluateJs(ValueCallback callback) {
        if (jsBridge != null) {
            // Before createView there is no bridge, and the callback is never called.
            jsBridge.callJs(JavaScriptBridge.buildExitScript(), callback);
        }
    }

    @Override
    public void loadUrl(String gameUrl) {
        // Throws NullPointerException unless createView has run since the last release.
        webView.loadUrl(gameUrl);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void onLoadingProgress(int progress) {
        // These forwarding methods assume a non-null listener was set before the page fires bridge
        // events.
        listener.onLoadingProgress(progress);
    }

    @Override
    public void onLoadingComplete() {
        listener.onLoadingComplete();
    }

    @Override
    public void onOrientationChange(boolean enabled) {
        listener.onOrientationChange(enabled);
    }

    @Override
    public void onGameStart(String msg) {
        lastReportTime = System.currentTimeMillis();
        EventReporter.reportGameStart(msg, gameName, "NO_BATTLE", "GAME");
    }

    @Override
    public void onGameOver(String msg) {
        // A start at 10,000 ms and a game over at 70,000 ms report "60000". Without a start, the
        // span counts from construction or from the previous game over.
        long duration = System.currentTimeMillis() - lastReportTime;
        lastReportTime = System.currentTimeMillis();
        EventReporter.reportGameEnd(msg, gameName, "NO_BATTLE", "normal", String.valueOf(duration), "GAME");
    }

    @Override
    public void onGetLoginInfo(String callback) {
        // Profile and token are read on the network executor. The reply script is posted to the
        // main thread, where the WebView must be used.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ProfileInfo profile = ProfileUtil.getInstance(context).getCurrentProfile();
                final JSONObject json = new JSONObject();
                // With no current profile the page gets "{}". A JSONException keeps whatever
                // fields were put before it.
                if (profile != null) {
                    try {
                        json.put("userId", profile.getAccountId());
                        json.put("userName", profile.getNickName());
                        json.put("avatar", profile.getHeaderImg());
                        json.put("constellation", profile.getConstellation());
                        String sex = null;
                        // Sex code 1 maps to "F" and 2 to "M". Any other code puts null, which
                        // org.json treats as removing the key, so sex is left out.
                        if (profile.getSex() == 1) {
                            sex = "F";
                        } else if (profile.getSex() == 2) {
                            sex = "M";
                        }
                        json.put("sex", sex);
                        json.put("location", profile.getRegion());
                        json.put("age", profile.getAge());
                        json.put("token", ServerResultParser.parseToken(ServerRequest.getGameInfo(gameId)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsBridge != null) {
                    AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.callJs(JavaScriptBridge.buildGameTokenScript(json.toString()), null);
                        }
                    });
                }
            }
        };
        AppExecutors2.getNetworkExecutor().execute(task);
    }

    @Override
    public void onOpenRank() {
        listener.onOpenRank();
    }

    @Override
    public void onUpdateRank(String msg) {
        listener.onUpdateRank(msg);
    }

    @Override
    public void onShare(String msg) {
        listener.onShareResult(msg);
    }

    @Override
    public void onActionViewChanged(int progress) {
        listener.onActionViewChanged(progress);
    }

    @Override
    public void onGetSystemInfo() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String info = AppInfoUtil.buildDeviceInfoJson(context);
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (jsBridge != null) {
                            jsBridge.callJs(JavaScriptBridge.buildSystemInfoScript(info), null);
                        }
                    }
                });
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(task);
    }
}
