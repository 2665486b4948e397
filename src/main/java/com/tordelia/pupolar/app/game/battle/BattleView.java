/*
 * Contract for a battle view: loading URLs (optionally with a timeout), running scripts and
 * passing messages, cache and lifecycle control through pause, resume, stop and destroy, error,
 * toast and loading UI, and a BattleListener for callbacks. getView returns the Android View to
 * embed.
 */
package com.tordelia.pupolar.app.game.battle;

import android.view.View;
import android.webkit.ValueCallback;

// 对战视图接口
public interface BattleView {
    void setUrl(String url);

    String getUrl();

    void showError(String error);

    void setTag(String tag);

    void clearCache();

    void callScript(String script);

    void reload();

    void loadUrlWithTimeout(String url, int timeout);

    void evaluateScript(ValueCallback callback);

    void loadUrl(String url);

    void postMessage(String msg);

    void sendMessage(String msg);

    void showToast2(String msg);

    void pause();

    void resume();

    void hideLoading();

    void stop();

    void destroy();

    void setTitle(String title);

    void setListener(BattleListener listener);

    View getView();
}
