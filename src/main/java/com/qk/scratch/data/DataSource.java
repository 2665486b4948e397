/*
 * Declares the contract between the repository and the store it wraps: welfare storage and lookup,
 * reward reporting, time points, winner lists, coin balance, free count and global config. Most
 * results come back through callbacks, and each callback extends BaseCallback, so every failure
 * arrives as onDataNotAvailable with a message.
 */
package com.qk.scratch.data;

import androidx.annotation.NonNull;

import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.bean.TimePoint;
import com.qk.scratch.bean.User;
import com.qk.scratch.bean.Welfare;

import java.util.List;
import java.util.Map;

public interface DataSource {

    interface BaseCallback {
        void onDataNotAvailable(String msg);
    }

    void saveWelfare(@NonNull Welfare welfare);

    interface LoadWelfaresCallback extends BaseCallback {
        void onWelfaresLoaded(List<Welfare> welfares);
    }

    interface GetWelfareCallback extends BaseCallback {
        void onWelfareLoaded(Welfare welfare);
    }

    void loadWelfareList(@NonNull LoadWelfaresCallback callback);

    void getWelfareById(@NonNull int welfareId, @NonNull GetWelfareCallback callback);

    void reportReward(@NonNull Welfare welfare, boolean shouldDelete);

    void deleteAllWelfare();

    void deleteWelfareById(@NonNull int welfareId);

    /**
     * Carries two success methods, one for the list of time points and one for the current time as
     * text.
     */
    interface GetTimePointCallback extends BaseCallback{
        void onLoadSuccess(List<TimePoint> timePoints);
        void onLoadCurrentTime(String currentTime);
    }
    void queryAllTimes(GetTimePointCallback callback);


    interface GetUsersCallback extends BaseCallback{
        void onSuccessed(List<User> users);
    }

    /**
     * size is the number of winners asked for; the repository replaces values below 1 with its
     * default.
     */
    void queryWinners(int size, GetUsersCallback callback);

    interface GetMineCoinCallback extends BaseCallback{
        void onSuccessed(MineCoin mineCoin);
    }
    void getMineCoin(GetMineCoinCallback callback);

    /**
     * Free count is read and written directly, returning a plain value with no callback.
     */
    int getFreeCount();
    void updateFreeCount(int freeCount);

    interface GetGlobalCallback extends BaseCallback {
        void onSuccessed(Map<String, String> data);
    }
    void loadGlobalCfg(GetGlobalCallback callback);
}
