/*
 * Runs a game in an engine object from org.egret.api behind the GameView2 interface. The
 * constructor derives a base URL from the game's package URL. createView builds the engine and a
 * registered GameWebEgretHelper, then sets the engine's option fields, and the lifecycle methods
 * forward to the engine. createView must run before onResume, onPause, release, loadUrl or
 * getView, since each of them dereferences engine. setGameListener should come first because the
 * listener is handed to the helper when it is built.
 */
package com.tordelia.pupolar.app.game.gameweb.egret;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gameweb.GameEventListener;
import com.tordelia.pupolar.app.game.gameweb.GameView2;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.DebugFlags;
import com.tordelia.pupolar.app.util.Utilities2;

import org.egret.api.b_2;
import org.egret.api.c_2;

import java.io.File;

public class EgretGameHost implements GameView2 {
    private FragmentActivity activity;
    private GameInfo2 gameInfo;

    private ProfileUtil accountManager;
    private String baseUrl = "";

    private b_2 engine;
    private GameWebEgretHelper loader;

    private GameEventListener listener;

    public EgretGameHost(FragmentActivity activity, GameInfo2 gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.accountManager = ProfileUtil.getInstance(AppContext.application);

        String packageUrl = gameInfo.getPackageUrl();
        if (!TextUtils.isEmpty(packageUrl)) {
            try {
                // Keeps everything up to and including the last slash, so "a/b/pkg.zip" gives
                // "a/b/"; with no slash lastIndexOf returns -1 and the result is the empty string.
                int lastSlashIndex = packageUrl.lastIndexOf('/');
                baseUrl = packageUrl.substring(0, lastSlashIndex + 1);
            } catch (Exception e) {
                baseUrl = "";
            }
        }
    }

    @Override
    public void setGameListener(GameEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void createView() {
        engine = new b_2(activity);
        loader = new GameWebEgretHelper(activity, engine, this, listener, gameInfo);
        loader.register();

        // When engine.a() is false the method returns after the toast, so the helper is already
        // registered but the option fields below stay unset.
        if (!engine.a()) {
            Toast.makeText(activity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Engine options: base URL, plugin archive, debug switches and language.
        engine.d = baseUrl;
        engine.e = "plugin.js.zip";
        boolean debugEnabled = DebugFlags.DEBUG_GMBOX_ENABLED;
        engine.c = debugEnabled;
        engine.f = debugEnabled;
        engine.b = debugEnabled;
        engine.g = Utilities2.getLanguage2();
    }

    @Override
    public void onResume() {
        engine.c();
    }

    @Override
    public void onPause() {
        engine.b();
    }

    @Override
    public void release() {
        engine.d();
    }

    @Override
    public void evaluateJs(ValueCallback callback) {
        callback.onReceiveValue(null);
    }

    @Override
    public void loadUrl(String gameUrl) {
        c_2 callback = new c_2();
        // Needs a current profile, since getAccountId is called on it directly. The engine gets
        // the cache path, the URL, the account id as a string and the last path segment of gameUrl
        // as the game name.
        String uid = String.valueOf(accountManager.getCurrentProfile().getAccountId());
        File file = new File(gameUrl);
        String gameName = file.getName();
        // Game files are placed in a "games" directory under the app's external cache dir.
        File diskCache = new File(activity.getExternalCacheDir(), "/games/");
        boolean result = engine.a(diskCache.getPath(), gameUrl, uid, gameName, callback);
        if (!result) {
            return;
        }
    }

    @Override
    public View getView() {
        // Valid only after createView has built the engine.
        return engine.f();
    }
}
