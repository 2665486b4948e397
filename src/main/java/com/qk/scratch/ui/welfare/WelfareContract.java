/*
 * Pairs the welfare screen's presenter, which refreshes prizes, queries winners and supplies time
 * points, with its view, which receives prizes, load failures, countdown setup and banner users.
 */
package com.qk.scratch.ui.welfare;

import com.qk.scratch.bean.TimePoint;
import com.qk.scratch.bean.User;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.mvp.BasePresenter;
import com.qk.scratch.mvp.BaseView;

import java.util.List;

public class WelfareContract {

    /**
     * Package-private, so only this package can implement or call the presenter.
     */
    interface Presenter extends BasePresenter {

        void forceRefreshList(boolean needInit);

        void queryWinners();

        String getSystemTime();

        List<TimePoint> getAllTimes();

        void updateFreeCount(int welfareId);
    }

    public interface View extends BaseView<Presenter> {

        void onPrizesLoaded(List<Welfare> list);

        void onLoadingFailed(String err);

        void startCountdown(long time, List<Long> baseTime, int position);

        void loadBannerData(List<User> users);
    }
}
