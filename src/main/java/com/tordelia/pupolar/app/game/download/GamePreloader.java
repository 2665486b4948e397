/*
 * Chooses game ids to download ahead of time from the global config according to the network type.
 * It then hands those that DownloadRecordStore.filterNotDownloaded returns to the shared
 * DownloadServiceClient. preloadGameUrls does the config lookup and the filtering on the network
 * executor.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;

import com.tordelia.pupolar.app.base.GlobalConfigLoader;
import com.tordelia.pupolar.app.model.dao.DownloadRecordStore;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.NetworkUtil2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游戏预加载器
 */
public class GamePreloader {

    private Context context;
    private DownloadServiceClient downloader;

    public GamePreloader(Context context) {
        // Keeps only the application context, which is what the shared client is created with.
        this.context = context.getApplicationContext();
        downloader = DownloadServiceClient.getInstance(this.context);
    }

    /**
     * 开启预加载游戏
     */
    public void preloadGameUrls() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //获取预下载的id集合
                String[] ids = getPreloadIds();
                //返回没下载过的id集合
                List<String> filteredIds = DownloadRecordStore.filterNotDownloaded(context, ids);//返回过滤下载的id集合
                // Nothing is sent when every id is filtered out, so no bind is attempted.
                if (null != filteredIds && filteredIds.size() > 0) {
                    downloader.downloadGames(filteredIds.toArray(new String[filteredIds.size()]));
                }
            }
        };
        //在子线程开启预下载的操作
        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    /**
     * 获取需要预加载的游戏id
     *
     * @return 要加载的游戏id
     */
    private String[] getPreloadIds() {

        // A set, so an id listed under several keys is requested once; the order is not kept.
        Set<String> idList = new HashSet<>();
        int networkType = NetworkUtil2.getNetworkType(context);
        // Network type 0 returns an empty array without touching the config loader.
        if (networkType != 0) {
            //获取基础服务类
            GlobalConfigLoader configLoader = GlobalConfigLoader.getInstance();
            configLoader.start();
            Map<Integer, List<String>> downloadList = configLoader.getDownloadList();

            if (null != downloadList) {
                // Type 2 takes only the list under key 1, type 1 merges every list, and other
                // types add nothing.
                if (networkType == 2) {
                    List<String> allList = downloadList.get(1);
                    if (null != allList && allList.size() > 0) {
                        idList.addAll(allList);
                    }
                } else if (networkType == 1) {
                    for (Map.Entry<Integer, List<String>> entry : downloadList.entrySet()) {
                        List<String> list = entry.getValue();
                        if (null != list && list.size() > 0) {
                            idList.addAll(list);
                        }
                    }
                }
            }
        }
        String[] ids = new String[idList.size()];
        idList.toArray(ids);
        return ids;
    }
}
