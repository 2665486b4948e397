/*
 * Drives a game card from download to launch. start() builds the URL fetcher and registers a local
 * broadcast receiver; registerListeners() then loads an already downloaded game at once or asks
 * the download service for it. Progress, completion and failure arrive as local broadcasts,
 * filtered by game id, and become calls on the GameWebView callback. When the game is ready it
 * reports state 1, hands the URL to the view and hides loading five seconds later; release()
 * cancels fetching, reports state 2 and unregisters the receiver. start() must run first, since
 * release() uses the fetcher it creates.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.download.GameUrlFetcher;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.game.gameweb.record.RecordRunnable;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;

public class GameCardDownloader implements GameUrlFetcher.UrlCallback, GameWebContract.GamePresenter {

    private GameUrlFetcher downloader;
    private GameWebContract.GameWebView callback;

    private Context context;
    private DownloadReceiver receiver;
    private String gameId;

    private String gameName;
    private String gameUrl;

    GameCardDownloader(Context context, String gameId, String gameName, GameWebContract.GameWebView callback, String gameUrl) {
        // Keeps the application context for receiver registration and string lookups, so no
        // reference to the caller's Activity is held.
        this.context = context.getApplicationContext();
        this.gameId = gameId;
        this.callback = callback;
        this.gameName = gameName;
        this.gameUrl = gameUrl;
    }

    @Override
    public void start() {
        downloader = new GameUrlFetcher(context);
        registerReceiver5();
    }

    @Override
    public void registerListeners() {

        // An already downloaded game skips the download service and loads the gameUrl given to the
        // constructor.
        if (GameLauncher.isDownloaded(context, gameId)) {
            //静默下载通知上报
            reportDownloadState(1);
            startGameLoad();
        } else {
            downloadGame(this.gameId);
        }

    }

    @Override
    public void onUrlReady(String gameUrl) {

    }

    @Override
    public void onStatus(int state, String msg) {
        callback.showLoadingTips(state, msg);
    }

    @Override
    public void onFailure(String message) {
        // Shows the failure text with a value of 0, then logs a down_load_fail analytics event
        // with game name, id and message.
        callback.showLoadingTips(0, message); //  显示错误信息

        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", gameId);
        bundle.putString("message", message);
        AnalyticsUtil.trackEvent("down_load_fail", bundle);
    }

    @Override
    public void release() {
        // The receiver is unregistered only if start() registered one.
        downloader.cancelFetch();
        reportDownloadState(2);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }


    private void startGameLoad() {
        // Loading is hidden five seconds after the URL is handed over, and only if a callback is
        // still set when the delay ends.
        AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        }, 5 * 1000);
        callback.onUrlReady(gameUrl);
    }

    private void reportDownloadState(int state) {
        AppExecutors2.getNetworkExecutor().execute(
                new RecordRunnable(gameId, state)
        );
    }

    // 下载广播相关
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the download action is handled; broadcasts with the card click action, also in
            // the filter, fall through.
            if ("download.action".equalsIgnoreCase(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String gameId = bundle.getString("gameId");
                String info = bundle.getString("info");
                int percent = bundle.getInt("percent");

                int state = bundle.getInt("state");
                //拿到要下载的id
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(GameCardDownloader.this.gameId) || !GameCardDownloader.this.gameId.equals(gameId)) {
                    return;
                }
                // State 3 carries progress, e.g. percent 40 shows 40 with the downloading text;
                // state 1 carries the file path in "info"; state 2 is a failure; other states are
                // ignored.
                if (state == 3) {
                    showDownloading(percent);    //展示百分比
                } else if (state == 1) {
                    onDownloadComplete(info);   //下载完成
                } else if (state == 2) { /*下载失败*/
                    onDownloadError(gameId);
                }
            }
        }

    }

    /**
     * 注册下载广播
     */
    private void registerReceiver5() {
        // The null check keeps a second start() from registering a second receiver.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download.action");
            filter.addAction("BROADCAST_GAME_CARD_CLICK_ACTION");

            receiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    private void downloadGame(String gameId) {
        DownloadEventBroadcaster.getInstance(context).setConcurrency(2);
        DownloadStateManager.getInstance().markDownloading(gameId);//加入到下载列表
        DownloadServiceClient.getInstance(context).downloadGames(new String[]{gameId});
        EventReporter.reportDownloadEvent(String.valueOf(2), "3");
    }

    private void showDownloading(int percent) {
        callback.showLoadingTips(percent, context.getString(R.string.game_downloading)); /*下载中*/
    }

    private void onDownloadComplete(String filePath) {
        Logger2.debug("GameCard", "onDownloadComplete..." + filePath);
        // An empty path leaves nothing to load, so the completion broadcast is ignored.
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        // Shows 99 while loading; the downloaded path replaces gameUrl so startGameLoad hands that
        // file to the view.
        callback.showLoadingTips(99, context.getString(R.string.game_loading)); /*99，加载中*/
        gameUrl = filePath;
        if (!TextUtils.isEmpty(gameUrl)) {
            reportDownloadState(1);
            //通知页面开始
            startGameLoad();
        }
    }

    private void onDownloadError(String gameId) {
        // Clears the downloading mark in the state manager and shows a short error toast; the view
        // callback is not called.
        DownloadStateManager.getInstance().clearDownloading(gameId);
        ToastUtil.show(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }

}
