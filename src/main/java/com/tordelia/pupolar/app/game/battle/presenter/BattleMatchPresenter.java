/*
 * Presents the match chat screen. start registers a listener on BattleController. sendMessage and
 * sendEmojiMessage remember the given id, then ask the controller to join or create. When a match
 * arrives whose owner id equals that remembered id, the view receives the player limit and the
 * room on the main thread. clearHistory removes the listener, and loadHistory calls finish on the
 * controller.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import android.content.Context;

import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.Objects;

/**
 * Presenter
 */

public class BattleMatchPresenter implements BattleChatPresenter {

    private BattleChatView view;
    private BattleController matchManager;
    private MatchSuccessListener matchCallback;
    private ProfileUtil userManager;
    /**
     * Holds the last id passed to a join or create request. It is null before the first request,
     * so a match with a non-null owner id is rejected until then.
     */
    private String opponentId;

    public BattleMatchPresenter(Context context, BattleChatView view) {
        this.view = view;
        this.view.setPresenter(this);
        userManager = ProfileUtil.getInstance(context);
    }

    @Override
    public void start() {
        // The controller must come before sendMessage, sendEmojiMessage, loadHistory or
        // clearHistory, which all use it.
        matchManager = BattleManager.get(BattleController.class);
        matchCallback = new MatchSuccessListener();
        matchManager.addListener(matchCallback);
    }

    @Override
    public void registerListeners() {
        view.showProfile(userManager.getCurrentProfile());
    }

    @Override
    public void sendMessage(String csj) {
        this.opponentId = csj;
        matchManager.requestJoin(csj);
    }

    @Override
    public void sendEmojiMessage(String errorMsg, String campaignId) {
        this.opponentId = errorMsg;
        matchManager.requestCreate(errorMsg, campaignId);
    }

    @Override
    public void loadHistory() {
        matchManager.finish();
    }

    @Override
    public void clearHistory() {
        this.matchManager.removeListener(matchCallback);
    }

    private class MatchSuccessListener extends BattleController.BattleListener {

        /**
         * Returns false for matches owned by another id, so this listener reports them as not
         * handled.
         */
        @Override
        public boolean onMatchFound(final MatchInfo matchInfo) {
            Logger2.debug("BattleMatchPresenter", "onMatchSuccess");
            if (!Objects.equals(matchInfo.getOwnerId(), opponentId)) {
                return false;
            }
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    view.setUnreadCount(matchInfo.getMaxPlayers());
                    view.showConfig(matchInfo.getRoom());
                }
            });
            return true;
        }
    }

}
