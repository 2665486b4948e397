package com.tordelia.pupolar.app.game.gamelist;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

/**
 * Pairs the game-list view, which shows cards, with a presenter that loads further pages and is
 * destroyed with the view.
 */
public class GameListContract {
    public interface GameListView extends BaseView2<GameListPresenter> {
        void showCards(List<BaseCardBean> games);
    }

    public interface GameListPresenter extends BasePresenter2 {
        void destroy();

        void loadMore();
    }
}
