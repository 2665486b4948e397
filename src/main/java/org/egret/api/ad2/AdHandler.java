package org.egret.api.ad2;

/**
 * 广告模块接口
 */
public interface AdHandler {
    /**
     * 处理激励式视频广告
     *
     * @param rewardedVideo2 激励式视频广告API
     */
    void handleRewardedVideo(RewardedVideo2 rewardedVideo2);

    /**
     * 处理插屏广告
     *
     * @param interstitial 插屏广告API
     */
    void handleInterstitial(Interstitial interstitial);

    /**
     * 处理banner广告
     *
     * @param banner2 banner广告API
     */
    void handleBanner(Banner2 banner2);
}
