/*
 * Wraps a rewarded-video request through AdManager in a RewardedAd object that tracks a small load
 * state and forwards each SDK event to a RewardedAdListener. Constructing a RewardedAd starts a
 * load at once. Later, loadAd and showAd use the state to decide whether to reload, and showAd
 * either plays the cached ad or loads with show-on-load. When the SDK delivers the ad, the wrapper
 * stores it, attaches an interaction listener that maps each playback event to the matching
 * listener method, and records any reward verification in a RewardResult.
 */
package com.tordelia.pupolar.ad;

import com.tordelia.pupolar.AdHelper;
import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardedAdLoader {

    /**
     * Returns a RewardedAd whose load has already been started by its constructor.
     */
    static RewardedAd createRewardedAd(Activity activity, String slotId,RewardedAdListener listener) {
        RewardedAd ad = new RewardedAd(activity, slotId, listener);
        AdManager.logDebug("Rewarded createRewardedVideoAd = ");
        return ad;
    }

    /**
     * Each method receives the RewardedAd that raised it. On a failed load with show-on-load,
     * onShowFailed comes before onLoadFailed.
     */
    public interface RewardedAdListener {
        void onAdLoaded(RewardedAd rewardedAd);

        void onLoadFailed(RewardedAd rewardedAd, String errorMessage);

        void onAdCached(RewardedAd rewardedAd);

        //达成验证条件
        void onRewardVerified(RewardedAd rewardedAd, RewardResult reward);

        void onShowRequested(RewardedAd rewardedAd);

        void onShowFailed(RewardedAd rewardedAd, String errorMessage);

        void onAdShown(RewardedAd rewardedAd);

        void onVideoError2(RewardedAd rewardedAd);

        //达成Skip状态
        void onSkippedVideo2(RewardedAd rewardedAd);

        void onAdClosed(RewardedAd rewardedAd);

        void onAdBarClicked(RewardedAd rewardedAd);

        void onVideoComplete2(RewardedAd rewardedAd);
    }

    public static class RewardedAd {

        private RewardResult reward;

        public RewardResult getReward() {
            return reward;
        }

        private void setReward(RewardResult reward) {
            this.reward = reward;
        }

        private TTRewardVideoAd rewardVideoAd;
        private RewardedAdListener listener;
        private String slotId;
        private Activity activity;

        /**
         * Starts loading straight away with the slot id from AdHelper.getUnitIdThree. The state
         * remains STATE_UNKNOWN until the SDK answers.
         */
        RewardedAd(Activity activity, RewardedAdListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.slotId = AdHelper.getUnitIdThree(activity);
            loadRewardAd(activity, listener, false, this.slotId);
        }

        /**
         * Same as above but with a caller-supplied slot id. The load starts without showing the ad
         * on arrival.
         */
        public RewardedAd(Activity activity, String slotId, RewardedAdListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.slotId = slotId;
            loadRewardAd(activity, listener, false, this.slotId);
        }

        /**
         * The request uses createRewardVideoSlot with the given slotId. showOnLoad only decides
         * whether the ad is played, and onShowRequested sent, as soon as the ad arrives.
         */
        public void loadRewardAd(Activity activity, final RewardedAdListener listener, final boolean showOnLoad, String slotId) {
            AdManager.getInstance(activity).getAdNative().loadRewardVideoAd(AdManager.getInstance(activity).createRewardVideoSlot(slotId,1), new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    AdManager.logDebug("Rewarded onFailedToLoad errorCode = " + i + "erro message is :" + s);

                    // Failure moves the state to STATE_FAILED_LOAD, which loadAd treats as a
                    // reason to try again.
                    state = STATE_FAILED_LOAD;
                    if (listener != null) {
                        if (showOnLoad) {
                            listener.onShowFailed(RewardedAd.this, "" + i);
                        }
                        listener.onLoadFailed(RewardedAd.this, "" + i);
                    }
                }

                // onAdCached fires separately from onAdLoaded and does not change the state.
                @Override
                public void onRewardVideoCached() {
                    AdManager.logDebug("Rewarded onRewardVideoCached ");
                    if (listener != null) {
                        listener.onAdCached(RewardedAd.this);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    AdManager.logDebug("Rewarded onRewardedVideoAdLoaded: " + ad + ", interatcion type :  = " + ad.getInteractionType());

                    // onAdLoaded runs before the state becomes STATE_READY and before
                    // rewardVideoAd is replaced, so isLoaded() and getRewardVideoAd() inside that
                    // callback still reflect the earlier state.
                    if (listener != null) {
                        listener.onAdLoaded(RewardedAd.this);
                    }
                    state = STATE_READY;


                    rewardVideoAd = ad;

                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            AdManager.logDebug("Rewarded onAdShow: " + rewardVideoAd);
                            if (listener != null) {
                                listener.onAdShown(RewardedAd.this);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            AdManager.logDebug("Rewarded onAdVideoBarClick: " + rewardVideoAd);
                            if (listener != null) {
                                listener.onAdBarClicked(RewardedAd.this);
                            }
                        }


                        @Override
                        public void onAdClose() {
                            AdManager.logDebug("Rewarded onAdClose: " + rewardVideoAd + ", rewarded = " + getReward());
                            if (listener != null) {
                                listener.onAdClosed(RewardedAd.this);
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            AdManager.logDebug("Rewarded onVideoComplete: " + rewardVideoAd);
                            if (listener != null) {
                                listener.onVideoComplete2(RewardedAd.this);
                            }
                        }

                        @Override
                        public void onVideoError() {
                            AdManager.logDebug("Rewarded onVideoError: " + rewardVideoAd);
                            if (listener != null) {
                                listener.onVideoError2(RewardedAd.this);
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            //达成验证条件
                            AdManager.logDebug("Rewarded onRewardVerify: verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                            // Records the reward so getReward() and the close log can report it.
                            // loadAd clears it back to null for the next attempt.
                            RewardResult result = new RewardResult(rewardVerify, rewardAmount, rewardName);
                            setReward(result);
                            if (listener != null) {
                                listener.onRewardVerified(RewardedAd.this, result);
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            AdManager.logDebug("Rewarded onSkippedVideo: " + rewardVideoAd);
                            if (listener != null) {
                                listener.onSkippedVideo2(RewardedAd.this);
                            }
                        }
                    });

                    // The state stays STATE_READY after this, so a later loadAd call returns false
                    // until the state changes.
                    if (showOnLoad) {
                        rewardVideoAd.showRewardVideoAd(activity);
                        if (listener != null) {
                            listener.onShowRequested(RewardedAd.this);
                        }
                    }
                }
            });
        }


        public boolean isLoaded() {
            return state == STATE_READY;
        }

        public String getSlotId() {
            return slotId;
        }


        /**
         * loadAd refuses to start while the state is LOADING or READY and starts from any other
         * value. isLoaded is true only for READY.
         */
        private static final int STATE_UNKNOWN = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_READY = 2;
        private static final int STATE_FAILED_LOAD = 3;
        private static final int STATE_SHOWING = 4;
        private int state = STATE_UNKNOWN;

        /**
         * Returns true when a new request was started. For example, state 3 (failed) becomes 1 and
         * a load starts, while state 2 (ready) returns false and nothing happens.
         */
        public boolean loadAd(boolean showOnLoad) {
            AdManager.logDebug("Rewarded load: " + state);
            if (state != STATE_LOADING && state != STATE_READY) {
                state = STATE_LOADING;
                reward = null;
                loadRewardAd(activity, listener, showOnLoad, slotId);
                return true;
            }
            return false;
        }

        /**
         * If the ad is ready, marks it SHOWING and plays it. Otherwise self is passed on as
         * showOnLoad, so true plays the ad as soon as a fresh load succeeds. While a load is
         * already in flight the call does nothing.
         */
        public void showAd(boolean self) {
            boolean isLoaded = isLoaded();
            AdManager.logDebug("Rewarded show: " + isLoaded);
            if (isLoaded) {
                // SHOWING is outside LOADING and READY, so the next loadAd call starts a fresh
                // request.
                state = STATE_SHOWING;
                rewardVideoAd.showRewardVideoAd(activity);
            } else {
                loadAd(self);
            }
        }

        public TTRewardVideoAd getRewardVideoAd() {
            return rewardVideoAd;
        }

        /**
         * The lifecycle hooks below only log.
         */
        public void onPause(Context context) {
            AdManager.logDebug("Rewarded pause: ");
        }

        public void onResume(Activity activity) {
            AdManager.logDebug("Rewarded resume: ");
        }

        public void onDestroy(Activity activity) {
            AdManager.logDebug("Rewarded destroy: ");
        }
    }

    /**
     * Holds the verification flag, amount and name from the SDK's onRewardVerify callback.
     */
    public static class RewardResult {
        private String rewardName;
        private int amount;
        private boolean verified;

        RewardResult(boolean verified, int amount, String rewardName) {
            this.verified = verified;
            this.amount = amount;
            this.rewardName = rewardName;
        }
    }
}
