/*
 * Drives a card for one game. bindGame loads the icon and name, shows any progress already
 * recorded, registers a local download broadcast receiver and wires clicks on the icon frame. A
 * click either hands an already downloaded game to the listener or starts its download. The
 * receiver then updates the progress view and, on success, hands the game to the listener unless
 * the card is paused. onResume and onPause toggle that flag, and onDestroy unregisters the
 * receiver.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.contract.MoreGameAdapter;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameListConfig;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.DownloadProcessView;

public class MoreGameCard implements View.OnClickListener, CardBinder<GameBean>, CardLifecycle {

    private Context context;
    private View rootView;
    private ImageView iconView;
    private TextView nameView;
    private FrameLayout iconFrame;
    private GameBean game;
    private BroadcastReceiver downloadReceiver;
    private DownloadEventBroadcaster downloadManager;
    private DownloadProcessView progressView;
    private MoreGameAdapter.OnGameClickListener listener;
    /**
     * While this is true, a finished download is not handed to the listener.
     */
    private boolean paused = false;

    public MoreGameCard(Context context) {
        this.context = context;
        downloadManager = DownloadEventBroadcaster.getInstance(context);
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.card_more_game, null);
        iconView = rootView.findViewById(R.id.game_icon);
        nameView = rootView.findViewById(R.id.game_name);
        iconFrame = rootView.findViewById(R.id.frame_icon);
        progressView = rootView.findViewById(R.id.download_progress);
        return rootView;
    }

    /**
     * Does the real binding, since bindView is empty. Null data leaves the previous game and
     * listener in place.
     */
    public void bindGame(GameBean data, MoreGameAdapter.OnGameClickListener listener) {
        if (data == null) {
            return;
        }
        this.listener = listener;
        game = data;
        // The icon view's tag holds the last URL loaded into it. Glide loads when the URL is empty
        // or differs from the tag; the same URL twice in a row skips the reload.
        if (TextUtils.isEmpty(data.mIconUrl) || !data.mIconUrl.equals(iconView.getTag(R.id.game_icon))) {
            // Casts context to Activity, so this card needs an Activity context. When the activity
            // is not alive, nothing loads and the tag stays unchanged, so the next bind tries
            // again.
            if (ActivityUtil.isActivityAlive((Activity) context)) {

                Glide.with(context.getApplicationContext())
                        .load(data.mIconUrl)
                        .placeholder(R.drawable.games_default_select)
                        .into(iconView);


                this.iconView.setTag(R.id.game_icon, data.mIconUrl);
            }
        }

        nameView.setText(data.mGameName);

        // A positive stored progress shows the bar at once for a download started earlier; zero or
        // less hides it.
        int progress = downloadManager.getProgress(data.mSourceId);
        if (progress > 0) {
            progressView.setProgress(progress);
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        // Registers at most once per card. Later binds reuse the same receiver, which reads the
        // current game field.
        registerDownloadReceiver();
        iconFrame.setOnClickListener(this);
    }

    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download.action");
            downloadReceiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, filter);
        }
    }

    @Override
    public void bindView(GameBean data, int position) {

    }

    @Override
    public void onClick(View v) {
        // The click is dropped when ActionThrottle reports a duplicate for this view id, when the
        // scroll state is not 0, or when the network check fails.
        if(ActionThrottle.isDuplicate(v.getId())) {
            return;
        }
        if (GameListConfig.getInstance().getScrollState() != 0) {
            return;
        }

        if (!ConnectivityMonitor.getInstance(context).checkNetwork(v))
            return;
        // The path is copied into game.mFileUrl either way, so an empty lookup result overwrites
        // any earlier value.
        String path = DownloadDetector.getInstance(context.getApplicationContext()).getDownloadedPath(game.mSourceId);
        game.mFileUrl = path;

        if (!TextUtils.isEmpty(path)) {
            progressView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onGameClick(game);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            // Marks the game in DownloadStateManager before asking DownloadServiceClient. The
            // completion and error handlers clear the mark.
            DownloadStateManager.getInstance().markDownloading(game.mSourceId);
            DownloadServiceClient.getInstance(context).downloadGames(new String[]{game.mSourceId});
        }
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onDestroy() {
        // Unregisters only if bindGame registered a receiver.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Receives download.action broadcasts for every game and acts only when gameId equals this
     * card's game.mSourceId.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("download.action".equalsIgnoreCase(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String gameId = bundle.getString("gameId");
                String info = bundle.getString("info");
                int percent = bundle.getInt("percent");
                int state = bundle.getInt("state");

                // Drops broadcasts for other games and any that arrive before a game is bound.
                if (TextUtils.isEmpty(gameId) || game == null || TextUtils.isEmpty(game.mSourceId) || !game.mSourceId.equals(gameId)) {
                    return;
                }

                // 3: progress, 1: finished, 2: failed
                if (state == 3) {
                    updateDownloadProgress(percent);
                } else if (state == 1) {

                    onDownloadComplete(info);

                } else if (state == 2) {
                    onDownloadError();
                }
            }
        }
    }

    private void updateDownloadProgress(int percent) {
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);
    }

    /**
     * Does nothing unless the path is non-empty. Otherwise it stores the path on the game, as a
     * click does, before handing the game to the listener.
     */
    private void onDownloadComplete(String path) {
        Logger2.debug("MoreGameCard", "onDownloadComplete..." + path);
        if (progressView == null || context == null || TextUtils.isEmpty(path)) {
            return;
        }
        progressView.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(game.mSourceId);
        game.mFileUrl = path;
        // While paused the listener is not called, and nothing replays the call on resume. A later
        // click goes through the downloaded-path check again.
        if(!paused) {
            if (listener != null) {
                listener.onGameClick(game);
            }
        }
    }

    /**
     * Hides the bar, clears the downloading mark, then shows the download_error string as a short
     * toast.
     */
    private void onDownloadError() {
        if (progressView == null || context == null || game == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(game.mSourceId);
        ToastUtil.show(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }
}
