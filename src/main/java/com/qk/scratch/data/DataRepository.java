/*
 * Caches welfare records in memory in front of another DataSource and passes every other call
 * straight to it. The first call to get creates the one shared instance, and the data source given
 * then is kept for good. Reads of the list or of a single welfare are answered from the
 * LinkedHashMap cache when possible, otherwise from the wrapped source, whose results refill the
 * cache. Writes go to the wrapped source first and then update the cache, and needRefreshCache
 * marks the list stale so the next loadWelfareList goes back to the wrapped source.
 */
package com.qk.scratch.data;

import androidx.annotation.NonNull;

import com.qk.scratch.bean.Welfare;
import com.qk.scratch.utils.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

public class DataRepository implements DataSource {

    /**
     * Wrapped source that does the real work; every call reaches it except cache hits.
     */
    private DataSource mDataSourceImpl;
    private static volatile DataRepository sINSTANCE;

    /**
     * Welfare by id; stays null until the first write or load, and keeps insertion order, so a
     * list refresh keeps the sorted order of its input.
     */
    Map<Integer, Welfare> mWelfaresCache;

    /**
     * Set by needRefreshCache and cleared only by the full list refresh; while true,
     * loadWelfareList ignores the cache.
     */
    private boolean mCacheIsDirty = false;

    private DataRepository(DataSource dataSource) {
        mDataSourceImpl = dataSource;
    }

    /**
     * Double-checked creation of the singleton; the volatile field makes the finished instance
     * visible to other threads, and after creation the dataSource argument is not used.
     */
    public static DataRepository get(DataSource dataSource) {
        if (sINSTANCE == null) {
            synchronized (DataRepository.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new DataRepository(dataSource);
                }
            }
        }
        return sINSTANCE;
    }

    @Override
    public void saveWelfare(@NonNull Welfare welfare) {
        checkNotNull(welfare);
        mDataSourceImpl.saveWelfare(welfare);

        // Inserts or replaces the entry under the same id so a later lookup is served locally; the
        // dirty flag is left as it is.
        refreshCache(welfare);
    }

    @Override
    public void loadWelfareList(@NonNull final LoadWelfaresCallback callback) {
        checkNotNull(callback);

        // An empty but non-null cache counts as loaded, so after deleteAllWelfare the callback
        // gets an empty list here unless needRefreshCache was called.
        if (mWelfaresCache != null && !mCacheIsDirty) {
            List<Welfare> list = new ArrayList<>(mWelfaresCache.values());
            callback.onWelfaresLoaded(list);
            return;
        }

        mDataSourceImpl.loadWelfareList(new LoadWelfaresCallback() {
            @Override
            public void onWelfaresLoaded(List<Welfare> welfares) {
                // Sorts the wrapped source's list in place by Welfare's natural order, then
                // replaces the whole cache; with two items of the same id the later one wins but
                // keeps the first one's position.
                Collections.sort(welfares);
                refreshCache(welfares);
                List<Welfare> list = new ArrayList<>(mWelfaresCache.values());
                callback.onWelfaresLoaded(list);
            }

            @Override
            public void onDataNotAvailable(String msg) {
                // Failure is passed through and the cache is left unchanged.
                callback.onDataNotAvailable(msg);
            }

        });


    }

    @Override
    public void getWelfareById(@NonNull int welfareId, @NonNull final GetWelfareCallback callback) {
        checkNotNull(callback);
        checkNotNull(welfareId);

        // Private overload; returns null when the cache is null, empty or lacks the id, which
        // sends the request to the wrapped source.
        Welfare cacheData = getWelfareById(welfareId);
        // 查询缓存数据
        if (cacheData != null) {
            callback.onWelfareLoaded(cacheData);
        } else {
            mDataSourceImpl.getWelfareById(welfareId, new GetWelfareCallback() {
                @Override
                public void onWelfareLoaded(Welfare welfare) {
                    // Caches the loaded item so a repeat lookup of the same id is answered from
                    // memory.
                    refreshCache(welfare);
                    callback.onWelfareLoaded(welfare);
                }

                @Override
                public void onDataNotAvailable(String msg) {
                    callback.onDataNotAvailable(msg);
                }
            });
        }
    }

    @Override
    public void reportReward(@NonNull Welfare welfare, boolean shouldDelete) {
        checkNotNull(welfare);
        CLog.i("[Scratch]", "usedWelfare --> " + mWelfaresCache);

        // Drops the item from the cache before reporting whatever shouldDelete is; shouldDelete is
        // only passed on.
        if (mWelfaresCache != null && mWelfaresCache.containsKey(welfare.getId())) {
            mWelfaresCache.remove(welfare.getId());
            CLog.i("[Scratch]", "usedWelfare remove " + mWelfaresCache.size());
        }


        // 上报领奖
        mDataSourceImpl.reportReward(welfare, shouldDelete);
    }

    @Override
    public void deleteAllWelfare() {

        // Wrapped source is cleared first, then the cache is made an empty non-null map.
        mDataSourceImpl.deleteAllWelfare();

        if (mWelfaresCache == null) {
            mWelfaresCache = new LinkedHashMap<>();
        }

        mWelfaresCache.clear();
    }

    @Override
    public void deleteWelfareById(@NonNull int welfareId) {
        checkNotNull(welfareId);

        mDataSourceImpl.deleteWelfareById(welfareId);

        if (mWelfaresCache != null) {
            // Removes by boxed Integer key; nothing happens when the id is not cached.
            mWelfaresCache.remove(welfareId);
        }

    }

    @Override
    public void queryAllTimes(GetTimePointCallback callback) {
        mDataSourceImpl.queryAllTimes(callback);
    }

    public static final int USER_LIST_COUNT = 20;


    @Override
    public void queryWinners(int size, GetUsersCallback callback) {
        // Any size below 1, such as 0 or -5, becomes USER_LIST_COUNT (20) before the call is
        // passed on.
        if (size < 1) {
            size = USER_LIST_COUNT;
        }
        mDataSourceImpl.queryWinners(size, callback);
    }

    @Override
    public void getMineCoin(GetMineCoinCallback callback) {
        mDataSourceImpl.getMineCoin(callback);
    }

    @Override
    public int getFreeCount() {
        return mDataSourceImpl.getFreeCount();
    }

    @Override
    public void updateFreeCount(int freeCount) {
        mDataSourceImpl.updateFreeCount(freeCount);
    }

    @Override
    public void loadGlobalCfg(GetGlobalCallback callback) {
        mDataSourceImpl.loadGlobalCfg(callback);
    }

    /**
     * Saves each item one at a time to the wrapped source; the cache is not touched.
     */
    private void refreshLocalDataSource(List<Welfare> welfares) {
        for (Welfare welfare : welfares) {
            mDataSourceImpl.saveWelfare(welfare);
        }
    }

    /**
     * Only marks the cache stale; nothing is fetched until the next loadWelfareList.
     */
    public void needRefreshCache() {
        mCacheIsDirty = true;
    }

    /**
     * Clears before refilling, so items missing from the new list drop out of the cache.
     */
    private void refreshCache(List<Welfare> welfares) {
        if (mWelfaresCache == null) {
            mWelfaresCache = new LinkedHashMap<>();
        }
        mWelfaresCache.clear();
        for (Welfare welfare : welfares) {
            mWelfaresCache.put(welfare.getId(), welfare);
        }
        mCacheIsDirty = false;
    }

    /**
     * Single-item put; unlike the list version it does not reset the dirty flag.
     */
    private void refreshCache(Welfare welfare) {
        if (mWelfaresCache == null) {
            mWelfaresCache = new LinkedHashMap<>();
        }

        mWelfaresCache.put(welfare.getId(), welfare);
    }

    private Welfare getWelfareById(@NonNull int welfareId) {
        checkNotNull(welfareId);

        if (mWelfaresCache == null || mWelfaresCache.isEmpty()) {
            return null;
        } else {
            return mWelfaresCache.get(welfareId);
        }
    }
}
