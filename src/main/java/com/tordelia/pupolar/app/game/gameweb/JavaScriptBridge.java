/*
 * Lets page JavaScript call into the app, and the app call back into the page. attach registers
 * this object under the name "android", so page scripts can call methods such as
 * android.getLoginInfo. Each @JavascriptInterface method parses its JSON argument where it has one
 * and forwards the result to the single BridgeListener; calls that arrive while no listener is set
 * are dropped. The other direction goes through callJs, using scripts from the build*Script
 * helpers that call functions on the page's Game object. detach removes the "android" name again.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptBridge {
    private WebView webView;
    private Context context;

    private BridgeListener listener;

    public JavaScriptBridge(Context context, WebView webView) {
        // Keeps only the application context, so the bridge does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.webView = webView;
    }

    public void attach() {
        Logger2.debug("JavaScriptBridge", "addJavascriptInterface andorid");
        webView.addJavascriptInterface(this, "android");
    }

    public void detach() {
        webView.removeJavascriptInterface("android");
    }

    /**
     * Synchronized like setWebviewOrientation, so a listener swap cannot land in the middle of
     * that call.
     */
    public synchronized void setListener(BridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void getLoginInfo(String appId) {
        Logger2.debug("JavaScriptBridge", "Javascript getLoginInfo");

        if (null != listener) {
            listener.onGetLoginInfo(appId);
        }
    }

    @JavascriptInterface
    public synchronized String setWebviewOrientation(String data) {
        if (TextUtils.isEmpty(data)) {
            return "fail";
        }

        try {
            JSONObject json = new JSONObject(data);
            String direction = json.optString("direction");

            boolean portrait = "portrait".equalsIgnoreCase(direction);

            if (null != listener) {
                listener.onOrientationChange(portrait);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "fail";
        }

        return "success";
    }

    @JavascriptInterface
    public String getSystemInfoSync() {
        return AppInfoUtil.buildDeviceInfoJson(context);
    }

    @JavascriptInterface
    public void getSystemInfo() {
        if (null != listener) {
            listener.onGetSystemInfo();
        }
    }

    /**
     * Two overloads exist: this one takes the percent as a number, and the other takes JSON such
     * as {"progress":55}, where a missing key gives 0.
     */
    @JavascriptInterface
    public void setLoadingProgress(final int progress) {
        if (null != listener) {
            listener.onLoadingProgress(progress);
        }
    }

    @JavascriptInterface
    public void setLoadingProgress(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            int progress = json.optInt("progress");

            if (null != listener) {
                listener.onLoadingProgress(progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void loadingComplete() {
        Logger2.debug("JavaScriptBridge", "Javascript loadingComplete");
        if (null != listener) {
            listener.onLoadingComplete();
        }
    }

    @JavascriptInterface
    public String getNetworkType() {
        return String.valueOf(NetworkUtil2.getNetworkType(context));
    }

    @JavascriptInterface
    public void showToast(String hint) {
        showToast3(hint);
    }

    @JavascriptInterface
    public void gameStart(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            // A missing "pkgName" forwards an empty string; gameOver handles the key the same way.
            String gamePkgName = json.optString("pkgName");

            if (null != listener) {
                listener.onGameStart(gamePkgName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gameOver(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            String gamePkgName = json.optString("pkgName");

            if (null != listener) {
                listener.onGameOver(gamePkgName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openRankPage() {
        if (null != listener) {
            listener.onOpenRank();
        }
    }

    @JavascriptInterface
    public void updateGameRank(String rankUrl) {
        if (null != listener) {
            listener.onUpdateRank(rankUrl);
        }
    }

    @JavascriptInterface
    public void updateActionView(String content) {
        // Parsing happens only when a listener is set, and malformed content still forwards action
        // 0.
        if (null != listener) {
            int action = 0;
            try {
                JSONObject jsonObject = new JSONObject(content);
                action = jsonObject.optInt("action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onActionViewChanged(action);
        }
    }

    @JavascriptInterface
    public void share(String content) {
        if (null != listener) {
            listener.onShare(content);
        }
    }

    /**
     * Below KitKat, the script runs through loadUrl, which needs the "javascript:" prefix the
     * builders add, and callback is never called. From KitKat on, evaluateJavascript runs the
     * script and passes its result to callback.
     */
    public void callJs(String script, ValueCallback callback) {
        int version = Build.VERSION.SDK_INT;
        Logger2.debug("JavaScriptBridge", "calljavaScript: " + script);
        if (version < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(script);
        } else {
            webView.evaluateJavascript(script, callback);
        }
    }

    /**
     * The token is inserted raw, so it must already be a JavaScript value. A token of abc gives
     * Game.onGameTokenResult(abc), which names a variable; a token of "abc" with the quotes
     * included passes a string.
     */
    public static String buildGameTokenScript(String token) {
        return "javascript:Game.onGameTokenResult(" + token + ")";
    }

    public static String buildSystemInfoScript(String info) {
        return "javascript:Game.onGetSystemInfo(" + info + ")";
    }

    public static String buildExitScript() {
        return "javascript:Game." + "onExit()";
    }

    public interface BridgeListener {
        void onOrientationChange(boolean orientationPortrait);

        void onLoadingProgress(int progress);

        void onGetSystemInfo();

        void onGetLoginInfo(String appId);

        void onLoadingComplete();

        void onShare(String share);

        void onOpenRank();

        void onGameStart(String gamePkgName);

        void onGameOver(String gamePkgName);

        void onUpdateRank(String rankUrl);

        void onActionViewChanged(int action);
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so the toast is posted to
     * the main thread.
     */
    private void showToast3(final String hint) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
            }
        });
    }
}
