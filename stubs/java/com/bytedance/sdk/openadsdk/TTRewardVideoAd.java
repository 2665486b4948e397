// Stand-in for the ad SDK's rewarded video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): the
// placeholder plays full screen; closing it completes the video, verifies the reward of the slot
// and closes, in that order.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** One ad plays once; a second call does nothing. */
    public void showRewardVideoAd(Activity activity) {
        if (shown || activity == null || activity.isFinishing()) {
            return;
        }
        shown = true;
        VideoAdDialog.show(activity, new VideoAdDialog.Events() {
            @Override
            public void onShow() {
                if (listener != null) listener.onAdShow();
            }

            @Override
            public void onBarClick() {
                if (listener != null) listener.onAdVideoBarClick();
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onVideoComplete();
                    // The reward is always verified here, with the slot's amount and name, even
                    // when the ad is closed at once; in the SDK the verification can fail and then
                    // reports false.
                    listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
                    listener.onAdClose();
                }
            }
        });
    }
}
