/*
 * Screen that starts downloading one game, named by the "sourceId" and "iconUrl" intent extras,
 * and shows its icon and a progress bar. It acts on local "download.action" broadcasts only when
 * they carry this sourceId. Completion opens the game page and closes the screen; an error hides
 * the progress bar, clears the downloading mark and shows a toast.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.youth.banner.view.BannerProcessView;

/**
 * 游戏下载，异步下载
 */
public class DownloadActivity extends BaseActivity {

    private String sourceId="";//游戏的标记
    private String iconUrl = "";
    private BannerProcessView progressView;
    private ImageView bannerImage;
    private Context appContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarTextDark(this, true);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_download_games);
        progressView = findViewById(R.id.banner_progress);
        bannerImage = findViewById(R.id.bannerDefaultImage);
        // Either extra is null when absent, and a null sourceId makes the receiver ignore every
        // broadcast.
        sourceId = getIntent().getStringExtra("sourceId");
        iconUrl = getIntent().getStringExtra("iconUrl");


        View backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before startDownload, so progress broadcasts sent as soon as the download
        // begins reach this screen.
        onFragmentAction();
        Glide.with(appContext).load(iconUrl).dontAnimate().into(bannerImage);
        startDownload(sourceId);
    }
    private void startDownload(String sourceId) {
        // getInstance creates the broadcaster on first use, which adds its listener to
        // DownloadServiceClient. Calling it before downloadGames ensures events from this download
        // become broadcasts.
        DownloadEventBroadcaster dispatcher = DownloadEventBroadcaster.getInstance(appContext);
        // Only stores the value in the broadcaster's concurrency field.
        dispatcher.setConcurrency(3);

        // Marks the game as downloading before the request is sent; onDownloadError is the only
        // place here that clears the mark.
        DownloadStateManager.getInstance().markDownloading(sourceId);
        DownloadServiceClient.getInstance(appContext).downloadGames(new String[] { sourceId });
        EventReporter.reportHomeCardClick(String.valueOf(2), "3");

    }

    private void onFragmentAction(){
        // The guard keeps a second call from registering another receiver.
        if(progressReceiver==null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("download.action");
            // This action is also registered, but onReceive acts only on "download.action", so it
            // has no effect here.
            intentFilter.addAction("BROADCAST_GAME_CARD_CLICK_ACTION");
            progressReceiver = new DownloadProgressReceiver();
            LocalBroadcastManager.getInstance(appContext).registerReceiver(progressReceiver, intentFilter);
        }
    }

    private void updateProgress(int percent) {
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);

    }

    private void onDownloadComplete(String gameId) {
        progressView.setVisibility(View.GONE);
        NavigateUtil.openGamePage(appContext, gameId);
        finish();
    }

    private void onDownloadError(String gameId) {
        progressView.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(gameId);
        ToastUtil.show(appContext, appContext.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }

    private DownloadProgressReceiver progressReceiver;
    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("download.action".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                String gameId = bundle.getString("gameId");
                int percent = bundle.getInt("percent");
                int state = bundle.getInt("state");

                // Events for other games are dropped, so each open screen reacts only to its own
                // game.
                if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(sourceId) || !sourceId.equals(gameId)){
                    return;
                }

                // state: 3 downloading, 1 complete, 2 error
                if (state == 3) {
                    // For example, state 3 with percent 40 shows the bar and sets it to 40.
                    updateProgress(percent);
                } else if (state == 1) {
                    onDownloadComplete(gameId);
                } else if (state == 2) {
                    onDownloadError(gameId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭广播
        if(progressReceiver!=null) {
            // Stops callbacks to a finished activity, for example after onDownloadComplete calls
            // finish.
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(progressReceiver);
        }
    }
}
