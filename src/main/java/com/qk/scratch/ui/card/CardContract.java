/*
 * Defines the two sides of the scratch card screen. The view receives loaded gifts, the coin
 * balance, welfare info, failure messages and coin-animation requests. The presenter loads welfare
 * data, drives rewarded video ads and reports a finished card.
 */
package com.qk.scratch.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.qk.scratch.bean.Gift;
import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.mvp.BasePresenter;
import com.qk.scratch.mvp.BaseView;

import java.util.List;

public class CardContract {

    public interface View extends BaseView<Presenter> {
        void onGiftLoaded(List<Gift> giftList);
        void onMineCoinLoad(MineCoin mineCoin);
        void onLoadedFailed(String msg);
        void updateWelfareInfo(Welfare welfare);
        void onCoinAddedAnim(int addCoin);

        void backStack();
    }

    /**
     * Package-private, so only classes in this package can implement or refer to the presenter
     * type directly.
     */
    interface Presenter extends BasePresenter {
        void loadWelfareData(int welfareId);
        void showCoinAnim(int addCoin);
        void closeActivity();
        void scratchCardCompleted(FragmentActivity a);
        void showRewardedVideo(int type);
        void showCached(int type);
        boolean isNeedShowVideo(int type);
        void destory();

        void backStack();
    }
}
