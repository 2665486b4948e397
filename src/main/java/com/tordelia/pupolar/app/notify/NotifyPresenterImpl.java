/*
 * Turns battle controller events into friend-invite notifications. When onJoined brings an invite
 * while an activity is resumed and no game runs, it builds a NotifyBean on the network executor
 * and shows it through the view on the main thread. Otherwise it posts a system notification with
 * a deep-link intent. Accepting an invite checks for a downloaded game file, then either hands the
 * ids to the view or resets the battle controller. A matching onMatchFound loads the game from
 * GameDao and opens it through the view. start must run before any event, because it registers the
 * listener and sets tracker and downloadManager.
 */
package com.tordelia.pupolar.app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.MemCache;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.notification.NotificationHelper;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.ActivityLifecycleTracker;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.BackgroundLoader;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotifyPresenterImpl implements NotifyContract.NotifyPresenter{
    private final String tag = "NotifyPresenter";
    private Context context;
    private NotifyContract.NotifyView view;

    /**
     * Set on the main thread when an in-app invite is shown; onAccept and onError read its type.
     */
    private NotifyBean bean;
    private BattleController battleManager;
    private BattleController.BattleListener battleListener = new BattleController.BattleListener() {

        @Override
        public boolean onJoined(String gameID, String userID) {
            Logger2.debug(tag, "onBattleInvited: friendId: " + userID);
            // The result tells the controller whether an in-app notification was started; it is
            // false both for empty ids and for the system-notification path.
            return NotifyPresenterImpl.this.onFriendInvited(gameID, userID);
        }

        @Override
        public void onMessage(int type, String gameID, String userID) {
            Logger2.debug(tag, "onInviteExpired: friendId: " + userID);
            // Every message type dismisses the in-app view; type 2 also cancels system
            // notification 10, the id that sendInviteNotification posts with.
            view.dismissView();
            if (type == 2) {
                NotificationHelper.getInstance().cancelNotification(context, 10);
            }
        }

        @Override
        public boolean onMatchFound(MatchInfo matchInfo) {
            // Handles the match only when its owner id equals the stored gameId and its room id
            // equals the stored friendId; otherwise it returns false.
            if (Objects.equals(matchInfo.getOwnerId(), gameId)
                    && Objects.equals(matchInfo.getRoomId(), friendId)) {
                NotifyPresenterImpl.this.handleBattleInvite(matchInfo);
                return true;
            }
            return false;
        }

        @Override
        public void onError(int errorCode, String reason) {
            // Error code 33 closes the view only while the current bean is an invite, that is,
            // type 1.
            if (errorCode == 33 && bean != null && bean.type == 1) {
                view.dismissView();
            }
        }

    };
    private ActivityLifecycleTracker tracker;
    private String gameId;
    private String friendId;
    private DownloadDetector downloadManager;

    public NotifyPresenterImpl(NotifyContract.NotifyView view) {
        this.context = AppContext.application;
        this.view = view;
        // The view gets this presenter here, before start has registered anything.
        this.view.attachPresenter(this);
    }

    @Override
    public void start() {
        // Registration happens here rather than in the constructor, so tracker and downloadManager
        // stay null until start is called.
        battleManager = BattleManager.get(BattleController.class);
        battleManager.addListener(battleListener);
        downloadManager = DownloadDetector.getInstance(context);
        tracker = ActivityLifecycleTracker.getInstance();
    }

    @Override
    public void stop() {

    }
    @Override
    public void onIgnore() {
        view.dismissView();
    }

    @Override
    public void onAccept() {
        view.dismissView();
        // The view is dismissed for every bean; only type 1, the type buildNotifyBean sets, goes
        // on to the download check.
        if (bean.type == 1) {
            handleAccept();
        }
    }

    private void handleAccept() {
        String id = gameId;
        String path = downloadManager.getDownloadedPath(id);
        // With no downloaded file, the ids go to the view; with a file, the battle controller is
        // reset instead.
        if (TextUtils.isEmpty(path)) {
            view.showFriendInvite(friendId, gameId);
        } else {
            battleManager.reset();
        }
    }

    /**
     * Returns start and end offsets of the first occurrence; for example, "Play Chess now" with
     * part "Chess" gives [5, 10]. An absent part gives a start of -1.
     */
    private int[] indexRange(String content, String part) {
        int index = content.indexOf(part);
        return new int[]{index, index + part.length()};
    }

    private boolean onFriendInvited(String gameID, String userID) {
        // Empty ids are refused before any field is changed.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(gameID)) {
            return false;
        }
        Activity foreActivity = tracker.getResumedActivity();
        Logger2.debug(tag, "onFriendInvited--foreActivity == null " + (foreActivity == null));
        // With no resumed activity, or with a game running, the invite goes out as a system
        // notification, and false is returned.
        if (foreActivity == null || MemCache.isGameRunning(context)) {
            sendInviteNotification(userID, gameID);
            return false;
        }
        // Stored before the asynchronous build, so onMatchFound and handleAccept see these ids
        // even if no bean is produced.
        friendId = userID;
        gameId = gameID;

        // buildNotifyBean queries the friend cache, possibly the server, and the game DAO, so it
        // runs on the network executor; the view is updated back on the main thread.
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final NotifyBean bean = buildNotifyBean(gameID, userID);
                if (bean == null) {
                    return ;
                }
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        NotifyPresenterImpl.this.bean = bean;
                        NotifyPresenterImpl.this.bean.priority = 20;
                        view.showNotify(NotifyPresenterImpl.this.bean);
                    }
                });
            }
        });

        return true;
    }



    private void sendInviteNotification(final String userID, final String gameID) {
        // Captured when the invite arrives, not when the notification is posted, and sent as a
        // string extra.
        final long timestamp = System.currentTimeMillis();
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final NotifyBean bean = buildNotifyBean(gameID, userID);
                if (bean == null) {
                    return ;
                }
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a deep-link intent that carries the user id, game id and
                        // timestamp as extras for whatever handles the notification tap.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme("qiqudispatch").authority("qiqu.dispatch");
                        uriBuilder.appendPath("schemedispatch");
                        uriBuilder.appendQueryParameter("target", String.valueOf(1005));
                        intent.setData(uriBuilder.build());

                        intent.putExtra("userId", userID);
                        intent.putExtra("gameId", gameID);
                        intent.putExtra("invite_time_stamp", String.valueOf(timestamp));

                        NotificationHelper.getInstance()
                                .showNotificationAsync(10, context, bean.title == null ? "" : bean.title.toString(), bean.message.toString(), null, intent, "battle_invite");
                    }
                });
            }
        });
    }

    private void handleBattleInvite(MatchInfo matchInfo) {
        if (matchInfo == null) {
            return ;
        }
        // The match's owner id is what gets looked up as the game id.
        String ownerID = matchInfo.getOwnerId();
        startGamePage(ownerID);
    }

    private void startGamePage(String gameID) {
        Logger2.info(tag, "startGamePage gameId = " + gameID);
        // GameDao is read in loadInBackground, and onLoaded hands the result to launchGame.
        new BackgroundLoader<GameInfo2>() {
            @Override
            protected void onLoaded(GameInfo2 result) {
                onGameLoaded(result);
            }

            @Override
            protected GameInfo2 loadInBackground() {
                return loadGame();
            }

            protected GameInfo2 loadGame() {
                return GameDao.getGame(context, gameID);
            }

            protected void onGameLoaded(GameInfo2 game) {
                launchGame(game);
            }
        }.load();
    }

    private void launchGame(GameInfo2 game) {
        Uri gameUri = AppInfoUtil.buildGameUri(game);
        Uri gameLink = Uri.parse(gameUri.toString());
        String path = downloadManager.getDownloadedPath(game.getSourceId());
        Logger2.debug(tag, "startGame: " + path);
        // Launches only when both the game URI string and the downloaded path are non-empty;
        // otherwise nothing happens.
        if (!TextUtils.isEmpty(gameUri.toString()) && !TextUtils.isEmpty(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Adds the local file path and fragmentType=running as query parameters on the game
            // link.
            intent.setData(gameLink.buildUpon()
                    .appendQueryParameter("fileUrl", path)
                    .appendQueryParameter("fragmentType", "running")
                    .build());
            view.openIntent(intent);
        }
    }


    private NotifyBean buildNotifyBean(String gameID, String userID) {
        NotifyBean bean = new NotifyBean();
        // Type 1 marks an invite bean; onAccept and onError check for it.
        bean.type = 1;
        List<Long> list = new ArrayList<>();
        // userID must be numeric, or Long.parseLong throws a NumberFormatException.
        list.add(Long.parseLong(userID));
        // Tries the local friend cache first; on a null or empty result it falls back to the
        // server batch request.
        List<UserProfile> signedUsers = SocialFriendManager.getInstance().queryUsers(list);
        if (signedUsers == null || signedUsers.size() == 0) {
            signedUsers = ServerResultParser.parseSocialUserList(
                    ServerRequest.requestFriendsBatch(list));
        }
        // If neither source finds the user, title and avatar stay null; sendInviteNotification
        // then uses an empty title.
        if (signedUsers != null && signedUsers.size() > 0) {
            bean.avatarUrl = signedUsers.get(0).headImgUrl;
            bean.title = signedUsers.get(0).nickName;
        }
        GameInfo2 game = GameDao.getGame(context, gameID);
        // Without a game record no bean is built, and both callers then show nothing.
        if (game == null) {
            Logger2.debug(tag, "getNotifyBean game == null ");
            return null;
        }
        String content = context.getResources().getString(R.string.notify_invite_battle_default, game.getName());
        SpannableString spannable = new SpannableString(content);
        ForegroundColorSpan span =
                new ForegroundColorSpan(context.getColor(R.color.notify_game_text_color));
        // Colors the game name inside the formatted message; for example, the message "Play Chess
        // with me" with name "Chess" gets the span from 5 to 10.
        int[] index = indexRange(content, game.getName());
        spannable.setSpan(span, index[0], index[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bean.message = spannable;
        bean.ignoreIconRes = R.drawable.notice_ignore;
        bean.agreeIconRes = R.drawable.notice_agree;
        return bean;
    }
}
