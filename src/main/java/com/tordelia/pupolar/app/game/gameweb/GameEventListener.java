package com.tordelia.pupolar.app.game.gameweb;

import android.os.Bundle;

/**
 * 遊戲事件回調監聽
 */
public interface GameEventListener {

    /**
     * GameWebEgretHelper routes several promises to these methods; check its handlers for which
     * promise reaches which method.
     */
    void onOrientationChanged(int type);

    void onGameEvent(String key, Bundle bundle);

    void onDownloadProgress(int progress);

    void showToast(String message);

    void onShareResult(String shareText);

    void setAudioEnabled(boolean enable);

    void onUserInfoDialog(String params);

    void setMuted(boolean muted);

    void onGamePause();

    void onGameExit();

}
