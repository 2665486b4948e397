/*
 * Loads the picker's game cards: registerListeners asks GamesRepository for the home cards, and a
 * callback forwards the list to showCards or an empty result to onLoadFailed. start does nothing,
 * so loading begins only when registerListeners is called.
 */
package com.tordelia.pupolar.app.contract;

import android.content.Context;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;

import java.lang.ref.WeakReference;
import java.util.List;

public class MoreGamePresenterImpl implements MoreGamePresenter {

    private MoreGameView view;
    private GamesRepository repository;

    public MoreGamePresenterImpl(Context context, MoreGameView view) {
        this.view = view;
        repository = GamesRepository.getInstance(context);
    }

    @Override
    public void registerListeners() {
        GameListCallback callback = new GameListCallback(this);
        repository.loadHomeCards(callback);
    }

    @Override
    public void start() {

    }

    private static class GameListCallback implements GamesRepositoryContract.HomeCardsCallback {

        /**
         * Held weakly so a pending load does not keep the presenter alive; if the presenter has
         * been collected, results are dropped.
         */
        private WeakReference<MoreGamePresenterImpl> presenterRef;

        GameListCallback(MoreGamePresenterImpl presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onLoaded(List<BaseCardBean> cards) {
            final MoreGamePresenterImpl impl = presenterRef.get();
            if (impl != null) {
                impl.view.showCards(cards);
            }
        }

        @Override
        public void onEmpty() {
            final MoreGamePresenterImpl impl = presenterRef.get();
            if (impl != null) {
                impl.view.onLoadFailed();
            }
        }
    }
}
