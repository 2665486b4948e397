/*
 * Two-way channel between the battle WebView page and its BattleView host. Page scripts reach the
 * @JavascriptInterface methods through the global name "battleBridge", and each one forwards
 * straight to a host method. Native code calls the notify methods, which build a
 * "battleBridge.<func>(...)" script and run it on the main thread. attach must run before the page
 * can reach this object, and detach removes it again.
 */
package com.tordelia.pupolar.app.game.battle.h5;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tordelia.pupolar.app.game.battle.BattleView;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

/**
 *
 * 处理webview的交互
 *
 */
public class BattleJavaScriptBridge {

    private WebView webView;
    private BattleView host;
    /**
     * The Context argument is not stored; only the host and the WebView are kept.
     */
    BattleJavaScriptBridge(Context context, BattleView host, WebView webView){
        this.host = host;
        this.webView = webView;
    }

    public void attach(){
        Logger2.debug("BattleJavaScriptBridge","addJavascriptInterface battleBridge");
        // callJs addresses its scripts to this same global name.
        webView.addJavascriptInterface(this, "battleBridge");
    }
    public void detach(){
        webView.removeJavascriptInterface("battleBridge");
    }

    @JavascriptInterface
    public String getBattleInfo(){
        Logger2.debug("BattleJavaScriptBridge","getBattleInfo");
        return host.getUrl();
    }

    @JavascriptInterface
    public void ready(){
        Logger2.debug("BattleJavaScriptBridge","ready");
        host.hideLoading();
    }

    @JavascriptInterface
    public void postMessage(String content){
        Logger2.debug("BattleJavaScriptBridge","postMessage: "+content);
        host.sendMessage(content);
    }

    @JavascriptInterface
    public void postResult(String json){
        Logger2.debug("BattleJavaScriptBridge","postResult: "+json);
        host.callScript(json);
    }

    // 以下方法从native调出
    public void notifyStart(){
        Logger2.debug("BattleJavaScriptBridge","onStart: ");
        callJs("onStart","",null);
    }
    public void notifyMessage(String json){
        Logger2.debug("BattleJavaScriptBridge","onMessage: "+json);
        callJs("onMessage",json,null);
    }

    public void notifyForceQuit(ValueCallback cb) {
        Logger2.debug("BattleJavaScriptBridge","onForceQuit: ");
        callJs("onForceQuit","", cb);
    }

    public void notifyVoiceStatus(String js){
        Logger2.debug("BattleJavaScriptBridge","updateRctStatus: "+js);
        callJs("updateVoiceStatus",js, null);
    }

    /**
     * Example: notifyMessage("it's") builds "javascript:battleBridge.onMessage('it\'s')". An empty
     * content gives a call with no arguments, such as "battleBridge.onStart()". A null content is
     * appended as the literal null.
     */
    private void callJs(String func, String content, ValueCallback cb){
        String newContent = content;
        if(!TextUtils.isEmpty(newContent)){
            // escape the content so it stays inside the single-quoted JS string
            newContent = "'"+newContent.replace("\\", "\\\\").replace("'", "\\'")+"'";
        }
        final String root = "battleBridge";
        final StringBuilder script = new StringBuilder();
        script.append("javascript:").append(root).append(".").append(func)
                .append("(").append(newContent).append(")");
        // Below JELLY_BEAN_MR2 the script goes through loadUrl, which takes no callback, so the cb
        // given to notifyForceQuit only fires on the evaluateJavascript path.
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Posted to the main-thread executor because WebView calls must run on the UI thread,
        // while the notify methods may be reached from any thread.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable(){
            @Override
            public void run() {
                Logger2.debug("BattleJavaScriptBridge","executeJsFunc: " + script.toString());
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.loadUrl(script.toString());
                } else {
                    webView.evaluateJavascript(script.toString(), cb);
                }
            }
        });

    }

}
