/*
 * Callback contract through which a battle viewer reports view setup, lifecycle, logs, messages,
 * actions, named events carrying Bundle data, errors, end of battle, round and score changes, and
 * visibility to its host.
 */
package com.tordelia.pupolar.app.game.battle;

import android.os.Bundle;

// 战报浏览器监听器接口
public interface BattleListener {
    String initView();

    void onStart2();

    void onDismiss();

    void setPlayerId(String playerId);

    void onLog(String log);

    void onMessage(String msg);

    void onAction(String action);

    void onEvent(String name, Bundle data);

    void onError(String msg);

    void onEnd();

    void onRoundChanged(int round);

    void onScoreChanged(int score);

    void onNotify(String msg);

    void onStateChanged(boolean visible);
}
