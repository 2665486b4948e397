/*
 * Drives the scratch card screen. start() loads the coin balance, and loadWelfareData fetches a
 * welfare and builds a shuffled nine-cell gift grid for the view. scratchCardCompleted reports the
 * reward, creates a rewarded video ad and opens the result dialog with the coin amount. Every
 * video is created through RewardedVideo with one shared listener, which logs each ad stage and,
 * on verification, either reports the welfare again with the flag true or adds a free chance.
 * mWelfare, mRewardType and isVideoClicked are shared by these flows and the listener, so without
 * a loaded welfare, amounts come out as 0 and task ids as "0".
 */
package com.qk.scratch.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.qk.scratch.R;
import com.qk.scratch.ad.AdControl;
import com.qk.scratch.ad.RewardedVideo;
import com.qk.scratch.bean.Gift;
import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.bean.Prize;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.data.DataRepository;
import com.qk.scratch.data.DataSource;
import com.qk.scratch.data.Injection;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.widget.HQToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CardPresenter implements CardContract.Presenter{

    private static final String TAG = CardPresenter.class.getSimpleName();
    private Activity mContext;
    private CardContract.View mView;
    private DataRepository mDataRepository;

    /**
     * Pool of 18 filler icons. combiGiftData draws distinct ones from it for the grid cells left
     * after the prize cells.
     */
    private int[] resNormalIcon = new int[]{
            R.drawable.ic_normal0, R.drawable.ic_normal1, R.drawable.ic_normal2, R.drawable.ic_normal3, R.drawable.ic_normal4, R.drawable.ic_normal5,
            R.drawable.ic_normal6, R.drawable.ic_normal7, R.drawable.ic_normal8, R.drawable.ic_normal9, R.drawable.ic_normal10, R.drawable.ic_normal11,
            R.drawable.ic_normal12, R.drawable.ic_normal13, R.drawable.ic_normal14, R.drawable.ic_normal15, R.drawable.ic_normal16, R.drawable.ic_normal17
    };
    /**
     * Number of cells in the gift grid.
     */
    private static final int NINE = 9;
    private MineCoin mMineCoin;
    private Welfare mWelfare;

    /**
     * Ad type of the current video. It is -1 before any request, 0 after scratchCardCompleted, or
     * the type given to showRewardedVideo; the listener logs it with each event.
     */
    private int mRewardType = -1;
    private RewardedVideo.RewardedVideoAd rewardedVideoAd;
    private VideoAdListener mAdVideoListener;

    private FragmentActivity mActivity;
    /**
     * Limits the click event to one per video request. It is reset by showRewardedVideo and
     * scratchCardCompleted.
     */
    private boolean isVideoClicked = false;

    /**
     * Binds itself to the view and hands itself to ResultShowDialog through a static setter. The
     * ad listener is created here, before any ad can be requested.
     */
    public CardPresenter(Activity c, CardContract.View v) {
        mContext = c;
        mDataRepository = Injection.provideDataRepository(mContext);
        mView = v;
        mView.setPresenter(this);

        ResultShowDialog.setCardPresenter(this);
        initAd();
    }

    @Override
    public void start() {
        // Caches the balance in mMineCoin before passing it on. A failure is only logged, so the
        // view gets no balance.
        mDataRepository.getMineCoin(new DataSource.GetMineCoinCallback() {
            @Override
            public void onSuccessed(MineCoin mineCoin) {
                mMineCoin = mineCoin;
                if (mView != null) {
                    mView.onMineCoinLoad(mineCoin);
                }
            }

            @Override
            public void onDataNotAvailable(String reason) {
                CLog.i(TAG, "getMineCoin failed ");
            }
        });
    }

    /**
     * Passes the count to the repository's free-count update; the chance-verification callback
     * calls this with 1.
     */
    private void rewardChance(int chance) {
        mDataRepository.updateFreeCount(chance);
    }

    /**
     * Reports the loaded welfare with the flag set to true, unlike the false report in
     * scratchCardCompleted. Without a loaded welfare nothing is reported.
     */
    private void doubleRewardCoin(int coin) {
        CLog.i(TAG, "doubleRewardCoin -> " + mWelfare);
        if (mWelfare != null) {
            mDataRepository.reportReward(mWelfare, true);
        }
    }

    private void initAd() {
        mAdVideoListener = new VideoAdListener();
    }

    /**
     * Dismisses any ad in progress and drops the references to it and to the listener.
     */
    @Override
    public void destory() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.dismiss();
            rewardedVideoAd = null;
        }

        if (mAdVideoListener != null) {
            mAdVideoListener = null;
        }
    }

    /**
     * Tells the view to go back, then plays the coin animation with the reward of the current
     * welfare. The listener calls this when a video closes with close type 0.
     */
    @Override
    public void backStack() {
        if (mView != null) {
            mView.backStack();

            showCoinAnim(getRewardCoin());
        }
    }

    /**
     * A non-positive amount falls back to the welfare's reward; for example, 0 with a coin welfare
     * of 50 animates 50.
     */
    @Override
    public void showCoinAnim(int addCoin) {
        CLog.i(TAG, "showCoinAnim "+addCoin);
        if (mView != null) {
            mView.onCoinAddedAnim(addCoin <= 0 ? getRewardCoin() : addCoin);
        }
    }

    @Override
    public void closeActivity() {
        Log.i(TAG, "i am closed :"+mActivity);
    }

    /**
     * The result is stored even when null, so a missing welfare also clears a previous one. A
     * non-null welfare builds the gift grid before updateWelfareInfo is called.
     */
    @Override
    public void loadWelfareData(int welfareId) {
        mDataRepository.getWelfareById(welfareId, new DataSource.GetWelfareCallback() {
            @Override
            public void onWelfareLoaded(Welfare welfare) {
                mWelfare = welfare;
                if (welfare != null) {
                    combiGiftData(welfare);
                    mView.updateWelfareInfo(welfare);
                } else {
                    mView.onLoadedFailed("no welfare data");
                }
            }

            @Override
            public void onDataNotAvailable(String reason) {
                mView.onLoadedFailed(reason);
            }
        });
    }

    /**
     * The answer depends only on the free count: a video is needed once it is zero or negative.
     */
    @Override
    public boolean isNeedShowVideo(int type) {
        int freeCount = mDataRepository.getFreeCount();

        return freeCount <= 0;
    }

    /**
     * For type 1 the video is shown only after free chances run out, with a toast first. Any other
     * type goes straight to creating and showing a new ad, replacing the previous reference.
     */
    @Override
    public void showRewardedVideo(int type) {
        mRewardType = type;
        if (mRewardType == 1) {
            int freeCount = mDataRepository.getFreeCount();
            if (freeCount > 0) {
                return;
            }
            HQToast.makeText(mContext, R.string.reward_chance_after_video);
        }
        CLog.i(TAG, "card presenter video onAdRequest =" + mRewardType);
        logEvent("scratch_video_ad_request", mWelfare, mRewardType, null);
        isVideoClicked = false;
        rewardedVideoAd = RewardedVideo.createRewardedVideoAd(type, mAdVideoListener);
        rewardedVideoAd.show(mContext, type);
    }

    /**
     * Creates and shows a new ad when none exists or getTTRewardVideoAd returns null. Otherwise it
     * reuses the existing ad, showing it only while a view is attached.
     */
    @Override
    public void showCached(int type) {
        if (rewardedVideoAd == null || rewardedVideoAd.getTTRewardVideoAd() == null) {
            rewardedVideoAd = RewardedVideo.createRewardedVideoAd(type, mAdVideoListener);

            rewardedVideoAd.show(mContext, type);
        } else {
            if (mView != null) {
                rewardedVideoAd.show(mContext, type);
            }
        }
    }

    /**
     * The unboosted reward is reported first and the amount read from the welfare. mRewardType is
     * then set to 0, so the request event and the ad created here use the reward type. The ad is
     * only created here, not shown; the dialog receives welfareId when a welfare exists, plus
     * addCoin.
     */
    @Override
    public void scratchCardCompleted(FragmentActivity activity) {
        if (mWelfare != null) {
            mDataRepository.reportReward(mWelfare, false);
        }
        mActivity = activity;
        int coin = getRewardCoin();
        mRewardType = 0;
        CLog.i(TAG, "card presenter video scratchCardCompleted =" + mRewardType);
        isVideoClicked = false;
        logEvent("scratch_video_ad_request", mWelfare, mRewardType, null);
        rewardedVideoAd = RewardedVideo.createRewardedVideoAd(mRewardType, mAdVideoListener);
        Intent i = new Intent(activity, ResultShowDialog.class);
        if (mWelfare != null) {
            i.putExtra("welfareId", mWelfare.getId());
        }
        i.putExtra("addCoin", coin);
        activity.startActivity(i);
    }

    /**
     * Reward type 1 uses the built prize's quantity, and any other type uses the welfare's coin.
     * With no welfare or no prize the result is 0; for example, type 1 with a prize quantity of 3
     * gives 3.
     */
    private int getRewardCoin() {
        int amount = 0;
        if (mWelfare != null && mWelfare.getRewardType() == 1) {
            Prize prize = mWelfare.getBuildPrize();
            if (prize != null) {
                amount = prize.getQuantity();
            }
        } else if (mWelfare != null) {
            amount = mWelfare.getCoin();
        }
        return amount;
    }

    /**
     * Always yields nine gifts: prize cells first, filler icons for the rest, then a shuffle. The
     * list reaches the view only if one is attached.
     */
    private void combiGiftData(Welfare welfare) {
        List<Gift> giftList = new ArrayList<>(NINE);
        final int type = welfare.getRewardType();

        Random random = new Random();

        Gift gift;
        if (type == 1) {
            Prize prize = welfare.getBuildPrize();
            String name = prize != null ? prize.getImage() : null;
            //diamond
            if (prize != null && prize.getLevel() == 1) {
                // A level-1 prize gives three diamond cells, using the prize image when it has
                // one.
                for (int i = 0; i < 3; i++) {
                    gift = new Gift();
                    if (!TextUtils.isEmpty(name)) {
                        gift.setRemoteResIcon(name);
                    } else {
                        gift.setResIcon(R.drawable.ic_diamond);
                    }
                    giftList.add(gift);
                }

            } else {
                // Other type-1 prizes give one amount cell when the quantity is positive, then
                // zero to two plain diamonds from nextInt(3). For example, quantity 5 with a draw
                // of 2 gives three prize cells.
                int amount = prize != null ? prize.getQuantity() : 0;
                if (amount > 0) {
                    gift = new Gift();
                    gift.setType(Gift.TYPE_AMOUNT);
                    if (!TextUtils.isEmpty(name)) {
                        gift.setRemoteResIcon(name);
                    } else {
                        gift.setResIcon(R.drawable.ic_token);
                    }
                    gift.setAcount(amount);
                    giftList.add(gift);
                }

                int diamondCount = random.nextInt(3);
                for (int i = 0; i < diamondCount; i++) {
                    gift = new Gift();
                    gift.setResIcon(R.drawable.ic_diamond);
                    giftList.add(gift);
                }
            }
        } else {
            // A welfare of any other type gives a single token cell carrying its coin amount.
            gift = new Gift();
            gift.setType(Gift.TYPE_AMOUNT);
            gift.setResIcon(R.drawable.ic_token);
            gift.setAcount(welfare.getCoin());
            giftList.add(gift);
        }

        // At most three prize cells are added above, so six to nine filler cells are needed and
        // the 18-icon pool is always large enough.
        int residueCount = NINE - giftList.size();
        if (residueCount > 0) {
            int lengthNorma = resNormalIcon.length;
            List<Integer> idList = new ArrayList<>(lengthNorma);
            for (int i = 0; i < lengthNorma; i++) {
                idList.add(i);
            }
            // Draws without replacement: each picked position is removed from idList and the bound
            // shrinks, so filler icons never repeat. For example, picking index 4 of 18 uses icon
            // 4 and leaves 17 positions.
            for (int i = 0; i < residueCount; i++) {
                int index = random.nextInt(lengthNorma);
                int id = idList.get(index);
                gift = new Gift();
                gift.setResIcon(resNormalIcon[id]);
                idList.remove(index);
                lengthNorma = idList.size();

                giftList.add(gift);
            }
        }

        if (mView != null) {
            // Shuffling puts the prize cells at random grid positions.
            Collections.shuffle(giftList);
            mView.onGiftLoaded(giftList);
        }
    }

    /**
     * Shared by every ad this presenter creates. Most callbacks only log a stat event tagged with
     * the current mRewardType; close, coin verification and chance verification also act on state.
     */
    private class VideoAdListener implements RewardedVideo.AdListener {

        @Override
        public void onAdLoaded(RewardedVideo.RewardedVideoAd ad) {

            CLog.i(TAG, "card presenter video onAdLoaded =" + mRewardType);
            logEvent("scratch_video_ad_load", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdCached(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdCached =" + mRewardType);
            logEvent("scratch_video_ad_cached", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdRetry() {
            CLog.i(TAG, "card presenter video onAdRetry =" + mRewardType);
            logEvent("scratch_video_ad_retry", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdStarted(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdShow =" + mRewardType);
            logEvent("scratch_video_ad_show", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdClicked(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdClicked =" + mRewardType + " ; " + isVideoClicked);
            // Logs the click event once per request, even if the ad reports several clicks.
            if (!isVideoClicked) {
                isVideoClicked = true;
                logEvent("scratch_video_ad_show_and_clicked", mWelfare, mRewardType, null);
            }
        }

        @Override
        public void onAdClosed(RewardedVideo.RewardedVideoAd ad, int closeType) {
            CLog.i(TAG, "card presenter video onAdClosed =" + mRewardType);
            logEvent("scratch_video_ad_close", mWelfare, mRewardType, null);

            // Close type 0 sends the view back and plays the coin animation; other close types are
            // only logged.
            if (closeType == 0) {
                backStack();
            }
        }

        @Override
        public void onAdVerifyCoin(RewardedVideo.RewardedVideoAd ad, RewardedVideo.Reward reward) {
            CLog.i(TAG, "card presenter video onAdVerifyCoin =" + mRewardType);
            // Logged with type 0 whatever mRewardType holds, since this callback is for the coin
            // reward.
            logEvent("scratch_video_ad_verify", mWelfare, 0, null);
            doubleRewardCoin(reward.getAmount());
        }

        @Override
        public void onAdVerifyChance(RewardedVideo.RewardedVideoAd ad, RewardedVideo.Reward reward) {
            CLog.i(TAG, "card presenter video onAdVerifyChance =" + mRewardType);
            // Logged with type 1 for the chance reward, then adds one free chance.
            logEvent("scratch_video_ad_verify", mWelfare, 1, null);
            rewardChance(1);
        }

        @Override
        public void onAdLoadFailed(String reason) {
            CLog.i(TAG, "card presenter video onAdLoadFailed =" + mRewardType);
            Bundle bData = new Bundle();
            bData.putString("reason", reason);
            logEvent("scratch_video_ad_fail", mWelfare, mRewardType, bData);
        }

        @Override
        public void onAdReloadAndShow(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdReloadAndShow =" + mRewardType);
            logEvent("scratch_video_ad_retry_show", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdCompleted(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdCompleted =" + mRewardType);
            logEvent("scratch_video_ad_completed", mWelfare, mRewardType, null);
        }

        @Override
        public void onAdShowError(RewardedVideo.RewardedVideoAd ad) {
            CLog.i(TAG, "card presenter video onAdShowError =" + mRewardType);
            logEvent("scratch_video_ad_show_error", mWelfare, mRewardType, null);
        }
    }

    /**
     * Fills the stat bundle, extending a passed one such as the failure reason in place. type is
     * "reward" for 0 and "chance" for any other value, including -1. task_id is the welfare id, or
     * "0" without a welfare, and ad_id comes from AdControl for that type.
     */
    private void logEvent(String eventId, Welfare welfare, int mRewardType, Bundle bData) {
        if (bData == null) {
            bData = new Bundle();
        }
        String TaskID;
        if (welfare == null) {
            TaskID = "0";
        } else {
            TaskID = welfare.getId() + "";
        }
        String adId = AdControl.getInstance().getRewardAdId(mRewardType);
        CLog.i(TAG, "card presenter video TaskID =" + TaskID + " ; adid = " + adId);
        bData.putString("type", mRewardType == 0 ? "reward" : "chance");
        bData.putString("task_id", TaskID);
        bData.putString("ad_id", adId);

        StatAction.onEvent(eventId, bData);
    }

}
