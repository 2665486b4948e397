/*
 * Defines the two sides of the game screen: a presenter that can be released, and a view that
 * receives the game URL and loading updates.
 */
package com.tordelia.pupolar.app.game.gameweb;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public interface GameWebContract {

    interface GamePresenter extends BasePresenter2 {
        void release();
    }

    interface GameWebView extends BaseView2<GamePresenter> {
        void onUrlReady(String url);

        void showLoadingTips(int percent, String tips);

        void hideLoading();
    }
}
