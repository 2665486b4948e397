/*
 * Shows an in-app floating invite banner in slot 1 of FloatingNotifyManager when the battle
 * controller reports onLeft. This happens only while an activity is resumed and no game is
 * running, and it is rate-limited by a stored interval in minutes. The banner offers accept and
 * ignore. Accept opens the game if a downloaded file exists; otherwise it switches the banner to
 * its download layout and starts a download. The download callbacks then open the game or close
 * the banner. gameId and friendId hold the invite currently shown, and the inflated views are
 * created once and reused.
 */
package com.tordelia.pupolar.app.notify;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.model.dao.MemCache;
import com.tordelia.pupolar.app.notifier.BaseNotifier;
import com.tordelia.pupolar.app.util.ActivityLifecycleTracker;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BackgroundLoader;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.PrefsUtil;

import java.util.Objects;

public class InviteBroadcastNotifier extends BaseNotifier
        implements View.OnClickListener, DownloadServiceClient.DownloadListener {

    private BattleController battleManager;
    private BattleController.BattleListener battleListener = new BattleController.BattleListener() {
        @Override
        public boolean onLeft(final String gameID, final String userID) {
            if (!isForegroundAllowed()) {
                return false;
            }
            // The interval check runs in loadInBackground, and onLoaded passes its result to
            // onResult, which shows the banner and records the time.
            new BackgroundLoader<Boolean>() {
                @Override
                protected void onLoaded(Boolean result) {
                    onResult(result);
                }

                @Override
                protected Boolean loadInBackground() {
                    return shouldShow();
                }

                protected Boolean shouldShow() {
                    return isIntervalElapsed();
                }

                protected void onResult(Boolean result) {
                    if (result) {
                        showBroadcast(gameID, userID);
                        // The time is saved even if showBroadcast returned early because a banner
                        // was already showing.
                        saveShowTime();
                    }
                }
            }.load();
            return true;
        }
    };
    private FloatingNotifyManager notifierManager;
    private ActivityLifecycleTracker tracker;
    private DownloadDetector downloadManager;
    private DownloadServiceClient downloadHelper;
    private Context context;
    private View bodyView;
    private View inviteView;
    private View downloadView;
    private ImageView ignoreButton;
    private ImageView acceptButton;
    private TextView inviteText;
    private String gameId;
    private String friendId;

    public InviteBroadcastNotifier(Context context) {
        this.context = context;
        tracker = ActivityLifecycleTracker.getInstance();
        battleManager = BattleManager.get(BattleController.class);
        battleManager.addListener(battleListener);
        notifierManager = FloatingNotifyManager.getInstance(context);
        downloadManager = DownloadDetector.getInstance(context);
        downloadHelper = DownloadServiceClient.getInstance(context);
        downloadHelper.addListener(this);
    }

    private void showBroadcast(final String gameID, final String userID) {
        Logger2.debug("InviteBroadcastNotify", "showGameBroadcast");
        // A banner already in slot 1 takes precedence: the new invite is dropped, and gameId and
        // friendId keep their old values.
        if (isShowing()) {
            return;
        }
        this.gameId = gameID;
        this.friendId = userID;
        inflateView();
        showInviteLayout();
        FloatingNotify.Builder builder = new FloatingNotify.Builder();
        builder.setView(bodyView);

        FloatingNotify notify = builder.build();
        // Slot id 1 is also used by isShowing, onClick, autoHide and the download callbacks.
        notifierManager.show(1, notify);
        // After 5 seconds the banner closes only if it is still in the invite layout; once accept
        // has switched it to the download layout, it stays.
        AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoHide();
            }
        }, 5 * 1000);
    }

    private boolean isShowing() {
        FloatingNotify notify = notifierManager.get(1);
        return notify != null && notify.isShowing();
    }

    /**
     * The interval is in minutes; for example, a delay of 30 needs more than 1,800,000 ms since
     * the last show. A missing or unparsable timestamp counts as 0, so the check passes.
     */
    private boolean isIntervalElapsed() {
        int delay = PrefsUtil.getInt(context, "show_broad_interval_time");
        long last;
        try {
            last = Long.parseLong(PrefsUtil.getString(context, "show_broad_last_stamp"));
        } catch (Exception e) {
            last = 0;
            Logger2.error("InviteBroadcastNotify", "bIntervalShow exception...");
        }
        return (System.currentTimeMillis() - last) > (delay * 60 * 1000);
    }

    private void saveShowTime() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        PrefsUtil.putString(context, "show_broad_last_stamp", timestamp);
    }

    /**
     * Static so it can be called without an instance; text that is not an integer stores 0, which
     * makes any later check pass as soon as time has moved past the last stamp.
     */
    public static void writeIntervalTime(String time) {
        Logger2.debug("InviteBroadcastNotify", "writeInternalTime: " + time);
        int internalTime;
        try {
            internalTime = Integer.parseInt(time);
        } catch (Exception e) {
            internalTime = 0;
            Logger2.error("InviteBroadcastNotify", "writeInternalTime exception...");
        }
        PrefsUtil.putInt(AppContext.application, "show_broad_interval_time", internalTime);
    }

    private boolean isForegroundAllowed() {
        Activity foreActivity = tracker.getResumedActivity();
        Logger2.debug("InviteBroadcastNotify", "isForeAllow--foreActivity == null " + (foreActivity == null));
        // Needs a resumed activity, which FloatingNotify also needs for its window token, and no
        // running game as reported by MemCache.
        return foreActivity != null && !MemCache.isGameRunning(context);
    }

    private void inflateView() {
        // Inflated once; later banners reuse the same views and click listeners.
        if (bodyView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Null parent because the view is added straight to a window, not to a view group.
            bodyView = inflater.inflate(R.layout.notify_battle_broadcast, null);
            inviteView = bodyView.findViewById(R.id.invite_view);
            downloadView = bodyView.findViewById(R.id.download_view);
            inviteText = (TextView) bodyView.findViewById(R.id.invite_text);
            acceptButton = (ImageView) bodyView.findViewById(R.id.accept);
            ignoreButton = (ImageView) bodyView.findViewById(R.id.ignore);
            acceptButton.setOnClickListener(this);
            ignoreButton.setOnClickListener(this);
        }
    }

    /**
     * Resets to the invite layout, since an earlier banner may have been left in the download
     * layout.
     */
    private void showInviteLayout() {
        inviteView.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.GONE);
        String text = context.getResources()
                .getString(R.string.notify_invite_battle_broad, friendId);
        inviteText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the clicked view's id picks the action.
        switch (v.getId()) {
            case R.id.accept:
                acceptInvite();
                break;
            case R.id.ignore:
                notifierManager.dismiss(1);
                break;
            default:
                break;
        }
    }

    private void acceptInvite() {
        // A non-empty path means the game is already downloaded; the banner closes even when no
        // activity is resumed to open the game.
        String path = downloadManager.getDownloadedPath(gameId);
        if (!TextUtils.isEmpty(path)) {
            Activity current = tracker.getResumedActivity();
            if (current != null) {
                NavigateUtil.openGameFileLink(current, gameId, path);
            }
            notifierManager.dismiss(1);
        } else {
            // Keeps the banner open in the download layout; onComplete or onError closes it later.
            downloadGame();
        }
    }

    private void downloadGame() {
        inviteView.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        downloadHelper.downloadGames(new String[]{gameId});
    }

    /**
     * Does not close the banner once the download layout is showing.
     */
    private void autoHide() {
        if (inviteView.getVisibility() == View.VISIBLE) {
            notifierManager.dismiss(1);
        }
    }

    @Override
    public void onProgress(String id, int percent, String parameter) {

    }

    @Override
    public void onComplete(String gameId, String path) {
        // Nothing is opened while backgrounded or while a game runs; the banner then stays in the
        // download layout.
        if (!isForegroundAllowed()) {
            return;
        }
        // Acts only for this invite's game, while the banner is up and waiting in the download
        // layout; other downloads are ignored.
        if (Objects.equals(gameId, this.gameId) && isShowing()
                && downloadView.getVisibility() == View.VISIBLE) {
            NavigateUtil.openGameFileLink(tracker.getResumedActivity(), this.gameId, path);
            notifierManager.dismiss(1);
        }
    }

    @Override
    public void onError(String failedId, String cause) {
        // Unlike onComplete, this also closes the banner when backgrounded; dismissing an empty
        // slot does nothing.
        if (Objects.equals(failedId, this.gameId)
                && downloadView.getVisibility() == View.VISIBLE) {
            notifierManager.dismiss(1);
        }
    }
}
