/*
 * Hooks to load and show reward, banner and interaction ads; GameAdManager.showRewardAd forwards
 * one to whichever provider it tries.
 */
package com.cmcm.cmgame.ad;

public interface AdCallback {

    void loadRewardAd();

    void setAdPosition(String sceneName);

    void loadBannerAd();

    void showBannerAd();

    void destroyBannerAd();

    void loadInteractionAd();

    void showInteractionAd();
}
