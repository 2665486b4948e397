/*
 * Holds the current opponent's game info and name. assign writes both fields, volatile makes each
 * write visible to other threads, and readers fetch the two fields one at a time.
 */
package com.tordelia.pupolar.app.game.battle;

import com.tordelia.pupolar.app.model.bean.GameInfo2;

// 对战参与者类
public class BattleParticipant {
    private volatile GameInfo2 opponent;
    private volatile String name;

    public void assign(GameInfo2 detail, String name) {
        this.opponent = detail;
        this.name = name;
    }

    public GameInfo2 getOpponent() {
        return opponent;
    }

    public String getName() {
        return name;
    }
}
