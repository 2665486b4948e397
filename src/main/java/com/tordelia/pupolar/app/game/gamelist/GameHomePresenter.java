/*
 * Connects the shared games repository to the home list view. The constructor registers an empty
 * games listener with the repository, sets itself as the view's presenter and subscribes to
 * connectivity changes. start asks for a remote games fetch, while registerListeners asks the
 * repository for the home page with this presenter as the callback, requests a location fix and
 * schedules a network check two seconds later. When onLoaded delivers a snapshot, it is converted
 * into cards for the view, and game URLs are preloaded if the Activity is still usable. destroy
 * removes both listeners added in the constructor.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tordelia.pupolar.app.game.download.GamePreloader;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.card.CardListBuilder;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.LocationManagerUtil;

import java.util.List;

/**
 * 负责处理 games Repository 和 UI 方面交互
 */
public class GameHomePresenter implements GameListContract.GameListPresenter, GamesRepositoryContract.HomePageCallback {

    private Context context;
    private GamesRepository repository;
    private GameListContract.GameListView view;
    private GamePreloader downloadManager;

    private ConnectivityMonitor statusMonitor = null;

    /**
     * An empty listener kept as a field so destroy can remove the same instance it registered
     * here.
     */
    private GamesRepositoryContract.GamesListener listenerAdapter = new GamesRepositoryContract.GamesListener(){};


    public GameHomePresenter(Context context, GameListContract.GameListView view) {
        this.context = context;
        this.view = view;
        // The value returned by addListener is what gets stored as the repository.
        this.repository = GamesRepository.getInstance(context).addListener(listenerAdapter);
        this.downloadManager = new GamePreloader(context);
        view.setPresenter(this);
        statusMonitor = ConnectivityMonitor.getInstance(this.context);
        // stateListener is already set here: field initializers run before the constructor body,
        // whatever their textual position.
        statusMonitor.addListener(stateListener);
    }

    @Override
    public void start() {
        Logger2.debug("GameHomePresenter", "init");
        // 数据拉取
        repository.loadRemoteGames();
    }

    @Override
    public void registerListeners() {
        Logger2.debug("GameHomePresenter", "start");
        repository.loadHomePage(this);

        // 请求定位
        LocationManagerUtil.getInstance().requestLocation((Activity)context, false);

        // 延迟2秒检查网络状态
        AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast only fixes the static parameter type the null is passed as.
                statusMonitor.checkNetwork((View) null);
            }
        }, 2000);
    }

    @Override
    public void onLoaded(GameListSnapshot snapshot) {
        List<BaseCardBean> cardList = toCardList(snapshot);
        view.showCards(cardList);

        // Activity 仍可用时预加载游戏
        if (context instanceof Activity && ActivityUtil.isActivityAvailable((Activity) context)){
            downloadManager.preloadGameUrls();
        }
    }

    private List<BaseCardBean> toCardList(GameListSnapshot snapshot) {
        return CardListBuilder.buildHomeCards(snapshot);
    }

    @Override
    public void loadMore() {
        // Only preloads URLs again; no further page is requested from the repository.
        downloadManager.preloadGameUrls();
    }

    @Override
    public void destroy() {
        Logger2.info("GameHomePresenter", "destroy");
        // Must pass the same instances registered in the constructor, or they stay attached to the
        // shared singletons.
        repository.removeListener(listenerAdapter);
        statusMonitor.removeListener(stateListener);
    }


    private ConnectivityMonitor.NetworkTypeListener stateListener = new ConnectivityMonitor.NetworkTypeListener() {
        @Override
        public void onNetworkChanged(final int networkType) {
            // Posted to the main thread so the reload starts there, whichever thread reports the
            // change.
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A type of 0 skips the reload; any other value, for example 1, refetches
                    // remote games.
                    if (networkType != 0) {
                        repository.loadRemoteGames();
                    }
                }
            });
        }
    };

}
