/*
 * Groups the presenter and view interfaces for a battle in progress. GameRunningPresenter
 * implements RunningPresenter, forwards the view's calls to the battle bridge and session, and
 * pushes incoming room data back through the RunningView show and set methods.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public class BattleContract {

    public interface RunningPresenter extends BasePresenter2 {
        void unregisterListeners();

        String getBattleInfo();

        void postMessage(String message);

        void postReady();

        void sendGameData(String gameDataStr);

        void onReady();

        void sendEmoji(String emoji);

        void onCancel();

        void reportAction(String jsonData);

        /**
         * GameRunningPresenter acts only on the first call and ignores any later result.
         */
        void postResult(int win);
    }


    public interface RunningView extends BaseView2<RunningPresenter> {

        void showChatMessage(String message);

        void setOpponentReady(boolean ready);

        void setGameId(String gameUrl);

        void setSpeakerEnabled(boolean speaker);

        void setReadyState(boolean self);

        void showEmoji(String item);

        void showGameData(String data);

        void closeBattle();

        void finishRound();

        /**
         * GameRunningPresenter calls this when no room snapshot could be loaded at start.
         */
        void showStartError();
    }

}
