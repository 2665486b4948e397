/*
 * Adapts DownloadServiceClient to one game at a time: fetchUrl registers itself as a listener and
 * requests the download, and events for other game ids are ignored. Each fetchUrl call replaces
 * the tracked id and callback. cancelFetch clears the callback and unregisters.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;

import com.tordelia.pupolar.app.util.Logger2;

/**
 * 获取游戏链接
 */
public class GameUrlFetcher implements DownloadServiceClient.DownloadListener {
    private DownloadServiceClient downloader;

    private UrlCallback callback;
    //当前游戏的id
    private String gameId;

    //进度的一些回参
    public interface UrlCallback {
        //进度
        void onStatus(int state, String message);
        //链接获得
        void onUrlReady(String url);
        //下载失败
        void onFailure(String error);
    }

    public GameUrlFetcher(Context context) {
        downloader = DownloadServiceClient.getInstance(context);
    }

    /**
     * 抓取游戏链接 下载下载列表中游戏
     */
    public void fetchUrl(String gameId, UrlCallback callback) {
        Logger2.debug("GameUrlFetcher", "getGameFileUrl---->" + gameId);
        this.callback = callback;
        this.gameId = gameId;
        //GameUrlFetcher implement DownloadServiceClient.DownloadListener
        downloader.addListener(this);
        downloader.downloadGames(new String[]{gameId});
    }

    /**
     * 取消获取
     */
    public void cancelFetch() {
        // Once the callback is null, later events are dropped by the null checks even before the
        // listener is removed.
        callback = null;
        downloader.removeListener(this);
    }
    //下载进度  返回 进度条  状态位  错误信息
    @Override
    public void onProgress(String gameId, int progress, String extra) {
        //传入游戏id相同
        if (null != callback && this.gameId.equals(gameId)) {
            //自动更新进度条
            callback.onStatus(progress, extra);
        }
    }

    @Override
    public void onComplete(String gameId, String fileUrl) {
        Logger2.debug("GameUrlFetcher", "onDownloadComplete---->" + gameId + "fileUrl: " + fileUrl);
        // Completion and error do not unregister; that is left to cancelFetch.
        if (null != callback && this.gameId.equals(gameId)) {
            callback.onUrlReady(fileUrl);
        }
    }

    @Override
    public void onError(String gameId, String error) {
        Logger2.error("GameUrlFetcher", "onError---->" + error);
        if (null != callback && this.gameId.equals(gameId)) {
            //callback 错误
            callback.onFailure(error);
        }
    }

}
