/*
 * Readies a game for the battle dialog. start registers a local broadcast receiver.
 * registerListeners either schedules the view's initView after 5 seconds, when the game is already
 * downloaded, or starts downloading it. The receiver turns progress, completion and error
 * broadcasts for this game into view updates, and onConfirm unregisters it. start should run
 * before registerListeners so no download broadcast arrives before the receiver exists.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.battle.BattleGameBean;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;

public class GameCardPresenter implements BattleDialogContract.DialogPresenter {

    private Context context;
    private BattleDialogContract.DialogView view;
    private DownloadReceiver receiver;
    private BattleGameBean gameInfo;

    public GameCardPresenter(Context context, BattleDialogContract.DialogView playView, BattleGameBean gameInfo) {
        this.context = context;
        this.view = playView;
        this.gameInfo = gameInfo;
    }

    @Override
    public void start() {
        registerReceiver2();
    }

    @Override
    public void registerListeners() {
        boolean gameDownloaded = GameLauncher.isDownloaded(context, gameInfo.getGameId());
        if (gameDownloaded) {
            scheduleLoad();
        } else {
            startDownload(gameInfo.getGameId());
        }
    }

    @Override
    public void onConfirm() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Posts initView to the main thread after 5000 ms. Nothing cancels the post, so it still fires
     * after onConfirm, with only the null check on the view as a guard.
     */
    private void scheduleLoad() {
        AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.initView();
                }
            }
        }, 5000);
    }

    /**
     * Sets concurrency to 2, marks the game as downloading, requests a one-element batch and then
     * reports the card click.
     */
    private void startDownload(String targetId) {
        DownloadEventBroadcaster.getInstance(context).setConcurrency(2);
        DownloadStateManager.getInstance().markDownloading(targetId);
        DownloadServiceClient.getInstance(context)
                .downloadGames(new String[]{targetId});
        EventReporter.reportHomeCardClick(String.valueOf(2), "3");
    }

    private void showDownloadProgress(int progress) {
        view.showCode(progress, context.getString(R.string.game_downloading));
    }

    /**
     * Registers at most once, since a second call finds the receiver already set. Both actions are
     * in the filter, but onReceive acts only on "download.action".
     */
    private void registerReceiver2() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download.action");
            filter.addAction("BROADCAST_GAME_CARD_CLICK_ACTION");
            receiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    private void onDownloadComplete(String result) {
        Logger2.debug("GameCard", "onDownloadComplete..." + result);
        // An empty save path ends here without any view update or load.
        if (context == null || TextUtils.isEmpty(result)) {
            return;
        }
        view.showMessage(context.getString(R.string.game_loading));
        // Stores the saved path on the game before the delayed initView is scheduled.
        gameInfo.setGamePath(result);
        scheduleLoad();
    }

    private void onDownloadError(String senderId) {
        // Clears the downloading mark so the game is no longer shown as downloading, then shows a
        // short error toast.
        DownloadStateManager.getInstance().clearDownloading(senderId);
        ToastUtil.show(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("download.action".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String gameId = bundle.getString("gameId");
                String savePath = bundle.getString("info");
                // Bundle.getInt gives 0 for a missing key, so a broadcast with no percent shows 0.
                int percent = bundle.getInt("percent");
                int code = bundle.getInt("state");

                if (TextUtils.isEmpty(gameId)) {
                    return;
                }

                // Drops broadcasts for other games, so each card reacts only to its own download.
                if (gameInfo == null || !gameInfo.getGameId().equals(gameId)) {
                    return;
                }

                // 3: downloading, 1: completed, 2: error
                if (code == 3) {
                    showDownloadProgress(percent);
                } else if (code == 1) {
                    onDownloadComplete(savePath);
                } else if (code == 2) {
                    onDownloadError(gameId);
                }
            }
        }
    }
}
