/*
 * Game view abstraction: create and expose its Android View, load a game URL, run JavaScript,
 * forward lifecycle calls and attach a GameEventListener.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.view.View;
import android.webkit.ValueCallback;

/**
 * 遊戲 view 的抽象
 */

public interface GameView2 {

    View getView();

    void createView();

    void evaluateJs(ValueCallback callback);

    void setGameListener(GameEventListener gameListener);

    void loadUrl(String gameUrl);

    void onResume();

    void onPause();

    void release();
}
