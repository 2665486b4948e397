/*
 * Callbacks a game view raises to its host: loading progress and completion, game events, rank,
 * sharing, orientation, user info dialog, back key and action view changes.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.os.Bundle;

/**
 * 遊戲事件回調監聽
 */
public interface GameEventListener {

    void onLoadingProgress(int percent);

    void onGameEvent(String key, Bundle bundle);

    void onActionViewChanged(int kind);

    void onUpdateRank(String rank);

    void onShareResult(String shareText);

    void onOrientationChange(boolean portrait);

    void onUserInfoDialog(String params);

    void setBackEnabled(boolean enabled);

    void onLoadingComplete();

    void onOpenRank();

}
