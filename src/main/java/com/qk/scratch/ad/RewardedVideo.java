/*
 * Wraps a single reward-video ad from AdControl with a small load state machine and forwards the
 * SDK's playback and reward events to a RewardedVideo.AdListener. A RewardedVideoAd starts loading
 * as soon as it is built. show plays the ad when it is loaded and otherwise reloads, and a reload
 * started that way plays the ad as soon as it arrives. The reward type passed to show is stored;
 * when the SDK verifies a reward, it decides whether the listener hears onAdVerifyCoin or
 * onAdVerifyChance, and whether onAdClosed is sent.
 */
package com.qk.scratch.ad;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qk.scratch.utils.CLog;

import java.lang.ref.WeakReference;

public class RewardedVideo {


    private final static String TAG = "RewardedVideo";
    /**
     * Reward kinds passed to show and reload. AdControl uses the double-reward slot id for 0 and
     * the chance slot id for any other value.
     */
    public final static int TYPE_DOUBLE_REWARD = 0;
    public final static int TYPE_CHANCE_REWARD = 1;

    /**
     * Holds what the SDK passed to onRewardVerify: the verify flag, the amount, and the reward
     * name, which getType returns.
     */
    public static class Reward {
        private boolean mRewardVerify;
        private int mRewardAmount;
        private String mRewardName;

        Reward(boolean rewardVerify, int rewardAmount, String rewardName) {
            this.mRewardVerify = rewardVerify;
            this.mRewardAmount = rewardAmount;
            this.mRewardName = rewardName;
        }

        public String getType() {
            return mRewardName;
        }

        public int getAmount() {
            return mRewardAmount;
        }

    }

    /**
     * RewardedVideoAd Listener.
     */
    public interface AdListener {
        /**
         * Called when a rewarded video ad has been loaded.
         */
        void onAdLoaded(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when a rewarded video ad has been cached.
         */
        void onAdCached(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when the video has played to the end.
         */
        void onAdCompleted(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when the video has been reloaded and shown.
         */
        void onAdReloadAndShow(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when the video fails to play.
         */
        void onAdShowError(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when an ad failed to load.
         *
         * @param errorCode a error code returned when ad fails to load.
         */
        void onAdLoadFailed(String errorCode);

        /**
         * Called when a rewarded video ad is shown.
         */
        void onAdStarted(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when the video bar of the ad is clicked.
         */
        void onAdClicked(RewardedVideoAd rewardedVideoAd);

        /**
         * Called when a rewarded video ad is closed, with the reward type it was shown for.
         */
        void onAdClosed(RewardedVideoAd rewardedVideoAd, int showType);

        /**
         * Called when the reward of a double-reward video ad is verified.
         */
        void onAdVerifyCoin(RewardedVideoAd rewardedVideoAd, Reward reward);

        /**
         * Called when the reward of a chance-reward video ad is verified.
         */
        void onAdVerifyChance(RewardedVideoAd rewardedVideoAd, Reward reward);

        //广告加载失败重试 回调
        void onAdRetry();
    }

    /**
     * Loading starts inside the constructor, so the listener can receive load callbacks from this
     * point on.
     */
    public static RewardedVideoAd createRewardedVideoAd(int type, RewardedVideo.AdListener adListener) {
        return new RewardedVideoAd(type, adListener);
    }

    public static class RewardedVideoAd {

        /**
         * The state stays INIT until the first result arrives, because the constructor's load does
         * not set LOADING. reload sets LOADING, a result sets LOADED or LOAD_FAILED, and playing
         * sets SHOWED.
         */
        private final static int STATE_INIT = 0;
        private final static int STATE_LOADING = 1;
        private final static int STATE_LOADED = 2;
        private final static int STATE_LOAD_FAILED = 3;
        private final static int STATE_SHOWED = 4;

        private TTRewardVideoAd mttRewardVideoAd;
        private Reward mReward;
        private AdListener mAdListener;
        /**
         * Set by show; it stays TYPE_DOUBLE_REWARD (0) until show is first called.
         */
        private int mRewardType;
        private int mState = STATE_INIT;

        public RewardedVideoAd(int type, RewardedVideo.AdListener adListener) {
            mAdListener = adListener;
            // Passes no activity and isRetry false, so this first load never plays the ad by
            // itself.
            loadAd(null, type, mAdListener, false);
        }

        public TTRewardVideoAd getTTRewardVideoAd() {
            return mttRewardVideoAd;
        }

        /**
         * Every callback reports through the listener captured here, not through mAdListener, so
         * clearing mAdListener later does not affect callbacks from this request.
         */
        private void loadAd(@Nullable final Activity activity, int type, final RewardedVideo.AdListener listener, boolean isRetry) {
            final WeakReference<Activity> wrActivity = new WeakReference<>(activity);
            // 1: 竖屏
            AdControl.getInstance().loadRewardVideoAd(1, type, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int errorCode, String s) {
                    CLog.e(TAG, "Rewarded onFailedToLoad errorCode = " + errorCode + "erro message is :" + s);
                    // A failed load leaves the state at LOAD_FAILED, which reload accepts, so
                    // another try is possible.
                    mState = STATE_LOAD_FAILED;
                    if (listener != null) {
                        listener.onAdLoadFailed(String.valueOf(errorCode));
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    CLog.i(TAG, "Rewarded onRewardVideoCached ");
                    if (listener != null) {
                        listener.onAdCached(RewardedVideoAd.this);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    CLog.i(TAG, "Rewarded onRewardedVideoAdLoaded: " + ad + ", interatcion type :  = " + ad.getInteractionType());
                    if (listener != null) {
                        // onAdLoaded runs before the state and ad are stored, so inside it
                        // isLoaded() is still false and getTTRewardVideoAd() returns the previous
                        // value.
                        listener.onAdLoaded(RewardedVideoAd.this);
                    }
                    mState = STATE_LOADED;
                    mttRewardVideoAd = ad;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            CLog.i(TAG, "Rewarded onAdShow: " + mttRewardVideoAd);
                            if (listener != null) {
                                listener.onAdStarted(RewardedVideoAd.this);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            CLog.i(TAG, "Rewarded onAdVideoBarClick: " + mttRewardVideoAd);
                            if (listener != null) {
                                listener.onAdClicked(RewardedVideoAd.this);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            CLog.i(TAG, "Rewarded onAdClose: " + mttRewardVideoAd + ", rewarded = " + getReward());
                            // Only a double-reward show reports onAdClosed; closing a
                            // chance-reward ad is logged but not forwarded.
                            if (listener != null && mRewardType == TYPE_DOUBLE_REWARD) {
                                listener.onAdClosed(RewardedVideoAd.this, mRewardType);
                            }

                        }

                        @Override
                        public void onVideoComplete() {
                            CLog.i(TAG, "Rewarded onVideoComplete: " + mttRewardVideoAd);
                            if (listener != null) {
                                listener.onAdCompleted(RewardedVideoAd.this);
                            }
                        }

                        @Override
                        public void onVideoError() {
                            CLog.e(TAG, "Rewarded onVideoError: " + mttRewardVideoAd);
                            if (listener != null) {
                                listener.onAdShowError(RewardedVideoAd.this);
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s) {
                            // The reward is stored first, so getReward() already returns it inside
                            // the callbacks below. If mRewardType is neither constant, the reward
                            // is stored but no callback is made.
                            Reward reward = new Reward(b, i, s);
                            setReward(reward);
                            if (listener != null) {
                                if (mRewardType == TYPE_DOUBLE_REWARD) {
                                    CLog.d(TAG, "onAdVerifyCoin ");
                                    listener.onAdVerifyCoin(RewardedVideoAd.this, reward);
                                } else if (mRewardType == TYPE_CHANCE_REWARD) {
                                    CLog.d(TAG, "onAdVerifyChance");
                                    listener.onAdVerifyChance(RewardedVideoAd.this, reward);
                                }
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            CLog.i(TAG, "Rewarded onSkippedVideo: " + mttRewardVideoAd);
                        }
                    });
                    // Only a retry with a still-live activity shows at once. This path sets
                    // mState to STATE_SHOWED, as show() does.
                    if (wrActivity != null && wrActivity.get() != null) {
                        if (isRetry) {
                            mState = STATE_SHOWED;
                            mttRewardVideoAd.showRewardVideoAd(wrActivity.get());
                            if (listener != null) {
                                listener.onAdReloadAndShow(RewardedVideoAd.this);
                            }
                        }
                    }


                }
            });
        }

        public boolean isLoaded() {
            return mState == STATE_LOADED;
        }


        public boolean reload(int type, Activity wrActivity) {
            CLog.i(TAG, "Rewarded load: " + mState);
            // Refuses while a request is in flight or an unplayed ad is waiting; INIT, LOAD_FAILED
            // and SHOWED all allow a new request. Example: after one play the state is SHOWED, so
            // show() reloads and the new ad plays on arrival.
            if (mState == STATE_LOADING || mState == STATE_LOADED) {
                return false;
            }

            mState = STATE_LOADING;
            // Clears the last reward, so getReward() is null until the new ad verifies one.
            mReward = null;
            loadAd(wrActivity, type, mAdListener, true);

            if (mAdListener != null) {
                // onAdRetry fires right after the request is issued, before any load result.
                mAdListener.onAdRetry();
            }
            return true;
        }

        /**
         * @param activity
         * @param type     0 双倍 1次数
         */
        public void show(Activity activity, int type) {
            // mRewardType is set before branching, so verify callbacks on the reload path also use
            // this type.
            boolean isLoaded = isLoaded();
            mRewardType = type;
            CLog.d(TAG, "Rewarded show: " + isLoaded);
            if (isLoaded) {
                // SHOWED is set before playing, so a second show() goes to reload instead of
                // replaying this ad.
                mState = STATE_SHOWED;
                mttRewardVideoAd.showRewardVideoAd(activity);
            } else {
                reload(type, activity);
            }
        }

        /**
         * Destroys the RewardedVideo object.
         */
        public void dismiss() {
            // Clearing mAdListener stops later reloads from reporting onAdRetry or passing a
            // listener to new requests.
            mAdListener = null;
            if (mttRewardVideoAd != null) {
                CLog.i(TAG, "onAdClose destory mttRewardVideoAd");
                //重置广告监听器
                mttRewardVideoAd.setDownloadListener(null);
                mttRewardVideoAd.setRewardAdInteractionListener(null);
                mttRewardVideoAd = null;
                // Only a LOADED state is reset to INIT, so isLoaded() turns false; LOADING,
                // LOAD_FAILED and SHOWED are kept, and nothing changes when no SDK ad is held.
                if (mState == STATE_LOADED) {
                    mState = STATE_INIT;
                }
            }
        }

        private void setReward(Reward reward) {
            this.mReward = reward;
        }

        public Reward getReward() {
            return mReward;
        }

    }
}
