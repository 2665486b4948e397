package com.tordelia.pupolar.app.rank;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

/**
 * Ranking screens: the presenter loads one page of a game's ranking and the view shows it, or its
 * empty state when the load gives nothing.
 */
public class RankContract {

    public interface RankView extends BaseView2<RankPresenter> {

        /**
         * One page of the ranking, as the server returned it.
         */
        void showRankData(RankResult result);

        /**
         * The load failed or returned no rows.
         */
        void showNoData();
    }

    public interface RankPresenter extends BasePresenter2 {

        /**
         * category 1 is the global ranking, 2 the friends' ranking.
         */
        void loadRank(String gameId, int category, int page, int limit);
    }
}
