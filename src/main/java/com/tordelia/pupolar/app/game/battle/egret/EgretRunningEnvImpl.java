/*
 * Adapts a game runner to the BattleView interface. The constructor derives a base directory from
 * the game's package URL. reload() builds a fresh runner and an EgretBridgeHelper, then configures
 * the runner. The lifecycle methods forward to the runner, and the remaining BattleView calls go
 * either to the BattleListener given by setListener or to the helper. setListener must run before
 * reload, because the helper captures the listener when it is built. reload must run before any
 * method that touches the runner or the helper, since both stay null until then.
 */
package com.tordelia.pupolar.app.game.battle.egret;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.BattleListener;
import com.tordelia.pupolar.app.game.battle.BattleView;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.DebugFlags;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import java.io.File;

import org.egret.api.b_2;
import org.egret.api.c_2;
import org.json.JSONObject;

public class EgretRunningEnvImpl implements BattleView {

    private FragmentActivity activity;
    private b_2 runner;
    private ProfileUtil userManager;
    private BattleListener host;
    private GameInfo2 gameInfo;
    private EgretBridgeHelper gameOverPresenter;
    /**
     * Stays empty when the package URL is empty or the substring step fails, so the runner then
     * receives an empty base path.
     */
    private String basePath = "";

    public EgretRunningEnvImpl(FragmentActivity activity, GameInfo2 gameInfo) {
        this.activity = activity;
        userManager = ProfileUtil.getInstance(AppContext.application);
        this.gameInfo = gameInfo;
        String basePathFull = gameInfo.getPackageUrl();
        if(!TextUtils.isEmpty(basePathFull)){
            try {
                // Keeps everything up to and including the last slash, so "games/12/main.zip"
                // gives "games/12/". A URL with no slash gives lastIndexOf -1, which makes this
                // substring(0, 0) and leaves "".
                this.basePath = basePathFull.substring(0,basePathFull.lastIndexOf('/') + 1);
            }catch (Exception e) {
                this.basePath = "";
            }

        }
    }

    @Override
    public void setListener(BattleListener listener) {
        this.host = listener;
    }

    @Override
    public void reload() {
        // Each reload discards the previous runner and helper and builds new ones. The helper
        // receives the listener as it is at this moment, so a listener set later is not seen by
        // it.
        runner = new b_2(activity);
        gameOverPresenter = new EgretBridgeHelper(activity,runner,this, host,gameInfo);
        // Handlers are registered before the check below, so they are in place even when reload
        // stops early.
        gameOverPresenter.registerHandlers();

        // When a() returns false, a long toast is shown and none of the fields below are set on
        // the runner.
        if (!runner.a()) {
            Toast.makeText(activity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Debug开关
        boolean debugEnable = DebugFlags.DEBUG_GMBOX_ENABLED;

        // Hands the base path and the plugin archive name to the runner as plain field values.
        runner.d = this.basePath;

        runner.e = "plugin.js.zip";

        // 调试模式
        runner.c = debugEnable;

        // Log输出开关
        runner.f = debugEnable;

        // Trace输出开关
        runner.b = debugEnable;

        // 设置语言
        runner.g = Utilities2.getLanguage2();
    }

    @Override
    public void resume() {
        runner.c();
    }

    @Override
    public void pause() {
        runner.b();
    }

    @Override
    public void destroy() {
        runner.d();
    }

    @Override
    public void stop() {

    }

    @Override
    public void loadUrl(String url) {

        c_2 params = new c_2();

        // The user id is the current profile's account id as text. The game name is the last path
        // segment of the URL, so "x/y/demo.zip" gives "demo.zip".
        String userId = String.valueOf(userManager.getCurrentProfile().getAccountId());
        // 游戏名称
        String gameName = new File(url).getName();

        // 存储路径
        File gameCache = new File(activity.getExternalCacheDir(), "/games/");
        // The cache path, URL, user id, game name and an empty parameter object are all passed in
        // one call, and nothing runs after it.
        if (!runner.a(gameCache.getPath(),url, userId,gameName, params)) return;
    }


    @Override
    public View getView() {
        // Valid only after reload, since the runner is created there.
        return runner.f();
    }

    @Override
    public String getUrl() {
        // The URL comes from the listener rather than from this class.
        return host.initView();
    }

    @Override
    public void hideLoading() {
        host.onStart2();
    }

    @Override
    public void sendMessage(String msg) {
        host.onMessage(msg);
    }

    @Override
    public void callScript(String script) {
        host.onError(script);
    }

    @Override
    public void clearCache() {
        gameOverPresenter.onVersusStart();
    }

    @Override
    public void postMessage(String message) {
        gameOverPresenter.onMessage(message);
    }

    @Override
    public void showError(String message) {
        host.onNotify(message);
    }

    @Override
    public void setTitle(String title) {
        host.onLog(title);
    }

    @Override
    public void setUrl(String roomName) {
        gameOverPresenter.onEmojiMessage(roomName);
    }

    @Override
    public void showToast2(String text) {
        gameOverPresenter.onReceiveFrame(text);
    }

    @Override
    public void evaluateScript(ValueCallback callback) {
        gameOverPresenter.onForceQuit(callback);
    }

    /**
     * Packs the two values as {"userId": uid, "status": status} and sends that object to the
     * helper. A failure inside put is only printed, so the helper can get a partly filled object.
     */
    @Override
    public void loadUrlWithTimeout(String uid, int status) {
        Logger2.debug("EgretRunningEnvImpl", "uid : " +uid +"; status : " + status);
        JSONObject data = new JSONObject();

        try {
            data.put("userId", uid);
            data.put("status", status);
        }catch (Exception e){
                e.printStackTrace();
         }

        gameOverPresenter.updateVoiceStatus(data);
    }

    @Override
    public void setTag(String cjs) {
        host.setPlayerId(cjs);
    }
}
