/*
 * Hosts the battle page in a WebView and adapts between it and a BattleListener. Page calls arrive
 * through BattleJavaScriptBridge (the BattleView methods) and JavaScriptBridge (the BridgeListener
 * methods), and most are forwarded one-to-one to the listener. Native-side calls go back out
 * through the battleBridge notify methods or jsBridge.callJs. setListener and reload must come
 * before page traffic or loadUrl, since battleCore, webView and both bridges start null. Login and
 * system info are gathered on the disk executor and handed to the page on the main thread.
 */
package com.tordelia.pupolar.app.game.battle.h5;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordelia.pupolar.app.game.battle.BattleListener;
import com.tordelia.pupolar.app.game.battle.BattleView;
import com.tordelia.pupolar.app.game.gameweb.JavaScriptBridge;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class H5BattleEnvImpl implements BattleView, JavaScriptBridge.BridgeListener {
    /**
     * Log tag used for this class's debug output.
     */
    final String tag = "H5RunningEnvImpl";
    private Context context;
    private WebView webView;
    private BattleListener battleCore;
    private BattleJavaScriptBridge battleBridge;
    private JavaScriptBridge jsBridge;
    public H5BattleEnvImpl(Context context){
        this.context = context;
    }

    @Override
    public void setListener(BattleListener listener) {
        this.battleCore = listener;
    }

    /**
     * Destroys any existing WebView and builds a new one, so callers must take the new instance
     * from getView after each call.
     */
    @Override
    public void reload() {
        if(webView!=null){
            webView.destroy();
        }

        webView = new WebView(context);
        WebSettings wsettings = webView.getSettings();
        wsettings.setJavaScriptEnabled(true);
        wsettings.setAllowFileAccess(true);
        wsettings.setAllowContentAccess(true);
        wsettings.setAllowFileAccessFromFileURLs(false);
        wsettings.setAllowUniversalAccessFromFileURLs(false);


        wsettings.setDomStorageEnabled(true);
        wsettings.setAppCacheEnabled(true);
        wsettings.setUseWideViewPort(true);

        webView.setWebViewClient(new BattleWebViewClient());
        webView.setWebChromeClient(new BattleChromeClient());
        // A fresh pair of bridges is made for each WebView. Added JavaScript interfaces take
        // effect on the next page load, so this must precede loadUrl.
        battleBridge = new BattleJavaScriptBridge(context, this, webView);
        battleBridge.attach();
        jsBridge = new JavaScriptBridge(context, webView);
        jsBridge.setListener(this);
        jsBridge.attach();
    }

    @Override
    public void resume() {
        if(webView!=null){
            webView.onResume();
        }
    }

    @Override
    public void pause() {
        if(webView!=null){
            webView.onPause();
        }
    }

    /**
     * Only removes the JavaScript interfaces; the WebView itself stays alive until destroy.
     */
    @Override
    public void stop() {
        if(battleBridge!=null){
            battleBridge.detach();
        }
        if(jsBridge!=null){
            jsBridge.detach();
        }
    }

    @Override
    public void destroy() {
        if(webView!=null) {
            webView.destroy();
            // Nulling the field turns resume and pause into no-ops; loadUrl and getView then need
            // another reload.
            webView = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        // There is no null check here: reload must have run, with no destroy since.
        webView.loadUrl(url);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void showToast2(String msg) {

    }



    /**
     * Reached from the page's getBattleInfo on the JavaScript thread. The string the listener
     * returns from initView becomes the script's return value.
     */
    @Override
    public String getUrl() {
        return battleCore.initView();
    }

    @Override
    public void hideLoading() {
        battleCore.onStart2();
    }

    @Override
    public void sendMessage(String json) {
        battleCore.onMessage(json);
    }

    @Override
    public void callScript(String json) {
        battleCore.onError(json);
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void clearCache() {
        // Sends onStart to the page through battleBridge; nothing is cleared here.
        battleBridge.notifyStart();
    }

    @Override
    public void postMessage(String json) {
        battleBridge.notifyMessage(json);
    }

    @Override
    public void showError(String msg) {
        battleCore.onNotify(msg);
    }

    @Override
    public void setTitle(String msg) {
        battleCore.onLog(msg);
    }

    @Override
    public void evaluateScript(ValueCallback callback) {
        // Sends onForceQuit to the page. The callback receives the script result only on the
        // evaluateJavascript path.
        battleBridge.notifyForceQuit(callback);
    }

    @Override
    public void onLoadingProgress(int score) {
        battleCore.onScoreChanged(score);
    }

    @Override
    public void onLoadingComplete() {
        Logger2.debug(tag,"onLoadComplete");
        battleCore.onEnd();
    }

    @Override
    public void onOrientationChange(boolean landscape) {
        battleCore.onStateChanged(landscape);
    }

    @Override
    public void onGetLoginInfo(String json) {
        // The json argument is not read. The current profile is fetched on the disk executor, and
        // the JSON is passed to the page through buildGameTokenScript on the main thread. With no
        // profile, the page receives "{}".
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ProfileInfo info = ProfileUtil.getInstance(context).getCurrentProfile();
                final JSONObject json = new JSONObject();
               //得到用户信息
                if (info !=null) {
                    try {
                        json.put("userId", info.getAccountId());
                        json.put("userName", info.getNickName());
                        json.put("avatar", info.getHeaderImg());
                        json.put("constellation", info.getConstellation());
                        String sex = null;
                        // Sex code 1 maps to "F" and 2 to "M". Any other value leaves sex null,
                        // and org.json's put with a null value removes the key, so "sex" is then
                        // absent.
                        if (info.getSex()==1)
                            sex = "F";
                        else if (info.getSex()==2)
                            sex="M";
                        json.put("sex",sex);
                        json.put("location",info.getRegion());
                        json.put("age",info.getAge());
                        // token is always sent as an empty string.
                        json.put("token","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // jsBridge is checked here on the disk thread; if it is null at this moment,
                // nothing is posted.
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
        AppExecutors2.getDiskIoExecutor().execute(task);
    }

    @Override
    public void onOpenRank() {
        battleCore.onDismiss();
    }

    @Override
    public void onUpdateRank(String json) {
        battleCore.onAction(json);
    }

    @Override
    public void onShare(String json) {
    }

    @Override
    public void onGameStart(String json) {
    }

    @Override
    public void onGameOver(String json) {
    }

    @Override
    public void onActionViewChanged(int status) {
        battleCore.onRoundChanged(status);
    }

    @Override
    public void setTag(String tag) {
        battleCore.setPlayerId(tag);
    }

    @Override
    public void onGetSystemInfo() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String deviceInfo = AppInfoUtil.buildDeviceInfoJson(context);
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike onGetLoginInfo, the null check runs on the main thread just
                        // before use.
                        if (jsBridge != null) {
                            jsBridge.callJs(JavaScriptBridge.buildSystemInfoScript(deviceInfo), null);
                        }
                    }
                });
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(task);
    }

    // 设置声音状态
    @Override
    public void loadUrlWithTimeout(String userId, int status) {
        // Builds a payload such as ("u1", 1) giving {"userId":"u1","status":1}, then sends it to
        // the page's updateVoiceStatus. Nothing is sent before reload has created battleBridge.
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("status",status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(battleBridge!=null) {
            battleBridge.notifyVoiceStatus(json.toString());
        }
    }

}
