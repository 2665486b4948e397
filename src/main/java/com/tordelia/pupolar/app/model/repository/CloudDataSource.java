/*
 * Serves the games data source from the server. Home page, banners and banner groups each send a
 * request through ServerRequest and return what ServerResultParser makes of the reply. The
 * player's own games instead go out through ApiClient, and their answer reaches the supplied
 * listener, not the return value.
 */
package com.tordelia.pupolar.app.model.repository;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.MyGameRequest;
import com.tordelia.pupolar.app.util.Logger2;

public class CloudDataSource implements GamesRepositoryContract.GamesDataSource {
    private Context context;

    public CloudDataSource(Context context) {
        this.context = context;
    }

    @Override
    public GameListSnapshot getHomePage() {
        // The start and end times only feed the debug log of how long the request and parsing
        // took.
        long start = System.currentTimeMillis();
        GameListSnapshot snapshot = ServerResultParser.parseHomeGameList(ServerRequest.requestPageWithLimit(1, 6));
        long end = System.currentTimeMillis();
        Logger2.debug("CloudServerModel", "home data request take time: " + (end - start));
        return snapshot;
    }

    /**
     * Always returns null: the games arrive through the listener after ApiClient.fetchMyGames, so
     * callers must read them there.
     */
    @Override
    public MyGameBundle getMyGames(ResponseListener listener, String accountId) {
        MyGameRequest requestEntity = new MyGameRequest();
        long id;
        // An empty or null accountId falls back to the signed-in account; other text goes through
        // Long.parseLong, which throws NumberFormatException for anything that is not a whole
        // number, before any request is sent.
        if (TextUtils.isEmpty(accountId)) {
            id = AccountManager.getInstance().getAccountId();
        } else {
            id = Long.parseLong(accountId);
        }
        requestEntity.setTaId(id);
        ApiClient.fetchMyGames(requestEntity, listener);
        return null;
    }

    @Override
    public GameListResult getBanners() {
        return ServerResultParser.parseBannerOrGameList(ServerRequest.requestTargetOnePage(1, 6));
    }

    /**
     * Parsed the same way as getBanners; only the request differs.
     */
    @Override
    public GameListResult getBannerGroup() {
        return ServerResultParser.parseBannerOrGameList(ServerRequest.requestTargetThreePage(1, 6));
    }
}
