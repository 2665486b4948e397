package com.cmcm.cmgame.ads;

import android.view.ViewGroup;

import com.cmcm.cmgame.activity.NativeBannerAd;
import com.cmcm.cmgame.gamedata.AdIdConfig;

/**
 * Puts one native banner into a dialog's ad container (the quit dialog's). One banner at a time;
 * release() drops it.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private NativeBannerAd bannerAd;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Does nothing without a container or a configured banner id.
     */
    public void showAd(ViewGroup container, String scene, String slot) {
        String bannerId = AdIdConfig.getBannerId();
        if (container == null || bannerId.isEmpty()) {
            return;
        }
        release();
        bannerAd = new NativeBannerAd();
        bannerAd.setContainer(container);
        bannerAd.loadAd(bannerId, scene, slot);
        bannerAd.tryShow();
    }

    public void release() {
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
    }
}
