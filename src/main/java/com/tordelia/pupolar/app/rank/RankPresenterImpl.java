package com.tordelia.pupolar.app.rank;

import android.text.TextUtils;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;

/**
 * Requests a ranking page on the network executor and hands the parsed result to the view on the
 * main thread. A failed request or a page without rows shows the view's empty state. An answer
 * for a game other than the one last asked for is dropped.
 */
public class RankPresenterImpl implements RankContract.RankPresenter {

    private RankContract.RankView view;
    private String lastGameId;

    public RankPresenterImpl(RankContract.RankView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {

    }

    @Override
    public void loadRank(final String gameId, final int category, final int page, final int limit) {
        lastGameId = gameId;
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final RankResult result = ServerResultParser.parseRankList(
                        ServerRequest.requestGameRanking(gameId, category, page, limit));
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null || !TextUtils.equals(gameId, lastGameId)) {
                            return;
                        }
                        if (result != null && result.getRankList() != null
                                && result.getRankList().size() > 0) {
                            view.showRankData(result);
                        } else {
                            view.showNoData();
                        }
                    }
                });
            }
        });
    }
}
