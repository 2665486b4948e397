/*
 * Declares what a battle room screen must show: seat readiness, players, the versus snapshot, the
 * opponent, ranks, scores per seat, a match result, and loading and error states.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.game.battle.EmojiManager.EmojiItem;

import java.util.List;

public interface BattleRoomView extends BaseView2<BattleRoomPresenter> {

    void setPlayerReady(int index, boolean ready);

    void showPlayers(List<EmojiItem> entry);

    void showVersus(RoomSnapshot result);

    void showOpponent(String userId, String iconUrl);

    void setLoading(boolean loading);

    void showResult(MatchInfo error);

    /**
     * Lets the presenter read a seat's ready flag back from the view.
     */
    boolean isReady(int seat);

    void showRanks(int[] ranks);

    void hideLoading();

    void showError();

    void showScore(int score, int seat);

}
