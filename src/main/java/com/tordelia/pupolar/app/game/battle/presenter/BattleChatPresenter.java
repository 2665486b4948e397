/*
 * Declares the chat actions a presenter offers: loading and clearing history, and sending plain or
 * emoji messages.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BasePresenter2;

public interface BattleChatPresenter extends BasePresenter2 {

    void loadHistory();

    void sendMessage(String text);

    void sendEmojiMessage(String text, String eId);

    void clearHistory();

}
