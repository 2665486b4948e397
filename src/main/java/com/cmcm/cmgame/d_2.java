package com.cmcm.cmgame;

/**
 * Ad callback: adType is the SDK's slot kind (4 full-screen, 5 interstitial, 7 banner, 8 express
 * interstitial, 10 list interstitial, 11 loading interstitial), adAction 1 show, 2 click, 3 close,
 * 4 skip; source names the ad network.
 */
public interface d_2 {
    void a(String gameId, int adType, int adAction, String source);
}
