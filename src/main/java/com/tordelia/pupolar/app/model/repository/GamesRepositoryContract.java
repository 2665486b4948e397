/*
 * Declares the repository's callback interfaces and the GamesDataSource contract that both the
 * database source and the cloud source fulfil.
 */
package com.tordelia.pupolar.app.model.repository;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.network.ResponseListener;

import java.util.List;

public interface GamesRepositoryContract {

    interface GamesListener {}

    /**
     * GamesRepository calls this on the main thread, and only with a non-empty snapshot.
     */
    interface HomePageCallback {

        void onLoaded(GameListSnapshot snapshot);

    }

    interface BannerCallback {

        void onLoaded(GameListResult gameListResult);

    }

    /**
     * GamesRepository runs exactly one of the two methods for each loadHomeCards call.
     */
    interface HomeCardsCallback {

        void onLoaded(List<BaseCardBean> cards);

        void onEmpty();

    }

    /**
     * onLoaded may receive null when the remote request fails.
     */
    interface MyGamesCallback {

        void onLoaded(MyGameBundle myGames);

    }

    interface DeleteCallback {
        void onDeleted(boolean isSuccess);
    }

    interface RefreshCallback {
        void onRefreshed();
    }

    interface VoidCallback {
        void onComplete();
    }

    interface BooleanCallback {
        void onResult(boolean status);
    }

    /**
     * getMyGames takes a listener for replies that arrive later; GamesRepository passes null for
     * local reads.
     */
    interface GamesDataSource {

        GameListSnapshot getHomePage();

        GameListResult getBanners();

        GameListResult getBannerGroup();

        MyGameBundle getMyGames(ResponseListener responseListener,String userId);

    }

}
