/*
 * Loads the day's time points and the welfare list through the repository and pushes the results
 * to the view. From the time points it works out the countdown to the next point, the future times
 * for the per-card timers, and the total card count. It keeps the current-time string and the last
 * loaded points, which the view reads back through getSystemTime and getAllTimes.
 */
package com.qk.scratch.ui.welfare;

import android.content.Context;

import com.qk.scratch.bean.TimePoint;
import com.qk.scratch.bean.User;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.data.DataRepository;
import com.qk.scratch.data.DataSource;
import com.qk.scratch.data.Injection;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class WelfarePresenter implements WelfareContract.Presenter {

    private Context mContext ;
    private DataRepository mRepository;
    private WelfareContract.View mView;
    private String mCurTime ;
    private List<TimePoint> mAllTimes = null;


    public WelfarePresenter(Context context, WelfareContract.View view){
        mContext = context ;
        mView = view ;
        // The presenter registers itself with the view during construction, so the view has a
        // presenter as soon as this constructor returns.
        mView.setPresenter(this);
        // Starts from the local clock; the repository can replace it through onLoadCurrentTime.
        mCurTime = Utilities.getNowTime();
        mRepository  = Injection.provideDataRepository(mContext);
    }

    @Override
    public void start() {
        mRepository.queryAllTimes(new DataSource.GetTimePointCallback() {
            @Override
            public void onLoadSuccess(List<TimePoint> list) {
                // Kept so the view's time-point dialog can read it through getAllTimes.
                mAllTimes = list;
                long timeMil = Utilities.StrTimeToLong(mCurTime);

                List<Long> futureTime = new ArrayList<>();
                int totalCount =0;
                long next_cd_mill = 0;
                // The first point in list order that lies after the current time is flagged as
                // next and sets the countdown; every later point goes into futureTime, and earlier
                // ones are flagged as past. At "10:00" with points "09:00", "12:00" and "20:00",
                // 09:00 is past, 12:00 is next, and futureTime holds 12:00 and 20:00. totalCount
                // sums the counts of all points, past ones included.
                for(TimePoint point:list){
                    long time = Utilities.StrTimeToLong(point.getTime());
                    totalCount += point.getCount();
                    if(time > timeMil ){
                        if(next_cd_mill == 0){
                            point.setNextFlag(true);
                            next_cd_mill = time - timeMil;
                        }
                        futureTime.add(time);
                        CLog.d("jason",point.getTime()+"add time"+time);
                    }else{
                        point.setPastFlag(true);
                    }
                }

                if(next_cd_mill == 0){
                    // When no point is still ahead, the countdown runs to the end of the day
                    // instead.
                    next_cd_mill = Utilities.StrTimeToLong("24:00") - timeMil;
                }

                // The view hands this value to CountDownTimer as milliseconds, so the difference
                // is scaled by 1000, which treats StrTimeToLong values as seconds.
                mView.startCountdown(next_cd_mill * 1000, futureTime, totalCount);
            }

            @Override
            public void onDataNotAvailable(String msg) {
                CLog.e("[Scratch]", "queryAllTimes: "+msg);
            }

            @Override
            public void onLoadCurrentTime(String time) {
                mCurTime = time;
            }
        });
        // This request is independent of the time-point query, so the list and the countdown can
        // arrive in either order.
        mRepository.loadWelfareList(new DataSource.LoadWelfaresCallback() {
            @Override
            public void onWelfaresLoaded(List<Welfare> list) {
                CLog.i("jason", Thread.currentThread().getName() + " Thread, presenter load success --> " + list.size());
                mView.onPrizesLoaded(list);
            }

            @Override
            public void onDataNotAvailable(String context) {
                CLog.i("presenter", "presenter load failed");
                mView.onLoadingFailed(context);
            }

        });

    }

    @Override
    public String getSystemTime() {
        return mCurTime;
    }

    @Override
    public List<TimePoint> getAllTimes() {
        return mAllTimes;
    }


    @Override
    public void updateFreeCount(int count) {
        mRepository.updateFreeCount(count);
    }

    @Override
    public void queryWinners() {

        mRepository.queryWinners(0, new DataSource.GetUsersCallback() {
            @Override
            public void onDataNotAvailable(String msg) {
                // When the winners cannot be loaded, a fixed two-user list is sent instead, so the
                // banner still has entries.
                List<User> userList = new ArrayList<>();
                userList.add(new User("100****0001","山西太原","",12000)) ;
                userList.add(new User("100****0002","重庆","http://cdn.example/avatar/sample.jpg",10000)) ;
                if(mView != null){
                    mView.loadBannerData(userList);
                }
            }

            @Override
            public void onSuccessed(List<User> list) {
                if(mView != null){
                    mView.loadBannerData(list);
                }
            }
        });
    }

    @Override
    public void forceRefreshList(boolean forceRefresh) {
        if(mRepository != null){
           // The fragment's countdown finish calls this just before start(), so the repository is
           // asked to refresh before the reload.
           mRepository.needRefreshCache();
        }
    }
}
