package com.tordelia.pupolar.app.baoqu;

import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game hall presenter reports back to the game hall screen. Calls may arrive on any
 * thread.
 */
public interface GameListCallback {

    /**
     * Banner pages: image urls, titles and the player-count captions, one entry per banner.
     */
    void onTagsLoaded(ArrayList<String> images, ArrayList<String> titles, ArrayList<String> urls);

    /**
     * The player's recent games, or null when there are none.
     */
    void onGamesLoaded(List<MyGameResponse> games);

    /**
     * A recent game was picked: the recent games popup should close.
     */
    void onFailed();

    /**
     * The network came back: reload what the screen shows.
     */
    void onFinished();

    /**
     * The coin balance, with whether the coin animation should play.
     */
    void onSignResult(boolean isShowCoinAnim, CoinBean balance);
}
