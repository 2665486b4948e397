package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

/**
 * The contract of the optional GDT ad adapter, which GameAdManager loads by reflection from
 * com.cmgame.gdtfit.GDTGameAd when it is bundled. This build bundles none.
 */
public interface GdtGameAd {
    void init(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup interactionContainer);

    void loadRewardAd();

    boolean showRewardAd(AdCallback callback);

    void loadBannerAd();

    boolean showBannerAd();

    void destroyBannerAd();

    void loadInteractionAd();

    boolean showInteractionAd();

    void release();
}
