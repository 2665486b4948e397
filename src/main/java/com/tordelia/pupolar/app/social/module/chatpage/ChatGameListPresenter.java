/*
 * Drives the chat page's game list and one-to-one game invitations with the chat user.
 * registerListeners loads games on a disk thread and posts them to a main-thread Handler, which
 * either shows them or asks the view to init its presenter when no game qualifies. start registers
 * a battle listener with the shared BattleController. The listener's callbacks ignore any account
 * but the chat user's and switch the view between countdown, download, timeout, cancelled and
 * blocked states. start must run before joinGame, cancelInvite, cancelDownload, getDownloadPath or
 * onDestroy, because these use the controller and downloader that start fetches.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.social.im.BooleanCallback;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatGameListPresenter implements ChatPageContract.GameListPresenter {

    private static final String TAG = "GameBoxChatGameListPresenter";

    private Context context;
    private long roomId = -1;
    private int inviteMode = -1;
    private long currentUserId;
    private ChatPageContract.GameListView view;
    private UserProfile chatUser;
    private DownloadDetector gameDownloader;
    private boolean isInviter = false;
    private boolean isForeground = false;

    /**
     * Holds the list last shown and is replaced whole on each load; only listHandler touches it,
     * on the main thread.
     */
    private List<MyGameResponse> favoriteGames = new ArrayList<>();
    /**
     * onDestroy sets this flag, and listHandler drops any message that arrives after it.
     */
    private boolean destroyed;

    /**
     * Receives load results from the disk thread. Code 10001 carries a non-empty
     * List<MyGameResponse> to show, and 10002 means no game of type 2 was found.
     */
    private Handler listHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    favoriteGames.clear();
                    List<MyGameResponse> favoriteGameResponses = (List<MyGameResponse>) msg.obj;
                    favoriteGames.addAll(favoriteGameResponses);
                    view.showGames(favoriteGames);
                    break;
                case 10002:
                    view.initPresenter();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public ChatGameListPresenter(Context context,
            ChatPageContract.GameListView view,
            UserProfile chatUser,
            long roomId,
            int inviteMode,
            boolean isInviter) {

        this.context = context;
        this.view = view;
        this.chatUser = chatUser;
        this.roomId = roomId;
        this.inviteMode = inviteMode;

        // Reads the signed-in account id once, at construction, and assumes getCurrentProfile
        // returns a profile.
        this.currentUserId = ProfileUtil.getInstance(context).getCurrentProfile().getAccountId();
        this.isInviter = isInviter;
    }

    /**
     * Overwrites the room, invite mode and inviter flag that the constructor set.
     */
    @Override
    public void init(long roomId, int inviteMode, boolean isInviter){
        this.roomId = roomId;
        this.inviteMode = inviteMode;
        this.isInviter = isInviter;
    }

    @Override
    public void start() {

        // Initializes BattleManager with the application before fetching the controller, then
        // registers battleListener; onDestroy removes the same listener.
        BattleManager.init(AppContext.application);
        battleManager = BattleManager.get(BattleController.class);
        battleManager.addListener(battleListener);

        gameDownloader = DownloadDetector.getInstance(AppContext.application);
    }

    /**
     * As inviter, first asks SocialFriendManager.checkFriend about the chat user. A true result
     * shows the blocked-by-self state. A false result requests a start for gameId against the chat
     * user's account id and shows the countdown as ready. As invitee, it resets the controller and
     * restores the initial view.
     */
    @Override
    public void joinGame(final String gameId, boolean isInviter) {

        Logger2.info(TAG, "startAGame gameId = " + gameId + " isInviter = " + isInviter);

        if(isInviter) {
            SocialFriendManager.getInstance().checkFriend(chatUser.accountId, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {

                    if (result) {
                        view.showBlockedBySelf();
                    } else {
                        battleManager.requestStart(gameId, String.valueOf(chatUser.accountId));
                        view.showCountDown(gameId, true);
                    }
                }
            });

        } else {

            battleManager.reset();
            view.initView();
        }
    }

    /**
     * start sets this, so every method that uses it needs start to have run first.
     */
    private BattleController battleManager = null;

    /**
     * Each callback first compares the event's account id, or the match's room id, with the chat
     * user's account id as text, and ignores anything else.
     */
    BattleController.BattleListener battleListener = new BattleController.BattleListener() {

        // Tracks whether the countdown is showing, so showCountDown runs once per countdown and
        // later ticks only update the time.
        private boolean isCountDown = false;

        // Returns true only when the event comes from the chat user and the page is in the
        // foreground. A matching event clears the countdown and inviter flags even while the page
        // is in the background.
        @Override
        public boolean onJoined(String direction, String accountId) {

            Logger2.info(TAG, "onBattleInvited: gameId = " + direction + " accountId = " + accountId + " isForeGround = " + isForeground + " mChatUserId = " + chatUser.accountId);

            if (!accountId.equals(String.valueOf(chatUser.accountId))) {
                Logger2.info(TAG, "onBattleInvited: !chat accountId return false");
                return false;
            }
            isCountDown = false;
            isInviter = false;
            if (!isForeground) {
                Logger2.info(TAG, "onBattleInvited: !isForeGround return false");
                return false;
            }
            Logger2.info(TAG, "onBattleInvited: return true");
            return true;
        }

        @Override
        public void onFailed(int code, String gameId, String accountId, int time) {

            Logger2.info(TAG, "direction = " + code + " gameId = " + gameId + " accountId = " + accountId + " time = " + time + " isCountDown = " + isCountDown + " mChatUserId = " + chatUser.accountId);

            if (!accountId.equalsIgnoreCase(String.valueOf(chatUser.accountId))) {
                return;
            }
            // Code 1 maps to ready; any other code reaches the view as not ready.
            boolean ready = code == 1 ? true: false;

            // On the inviter side, every failure tick shows the download state rather than a
            // countdown.
            if (isInviter) {
                view.showDownload(gameId, ready);
                isCountDown = false;
                return;
            }
            // Example: ticks with times 5, 4 and 3 show the countdown once and then update it to
            // each value. A tick with 0 or less shows the timeout and resets the flag.
            if (time > 0) {
                if(!isCountDown) {
                    view.showCountDown(gameId, ready);
                    isCountDown = true;
                }
                view.updateCountDown(time);
            } else {
                view.showTimeout();
                isCountDown = false;
            }
        }

        @Override
        public void onMessage(int code, String gameId, String accountId) {

            Logger2.info(TAG, "onInviteRemove direction = " + code + " gameId = " + gameId + " accountId = " + accountId + " mChatUserId = " + chatUser.accountId);

            // Objects.equals makes a null accountId count as no match.
            if (Objects.equals(accountId, String.valueOf(chatUser.accountId))) {
                Logger2.info(TAG, "onInviteRemove account id = " + accountId);
                view.initView();
                isCountDown = false;
                isInviter = false;
            }
        }

        @Override
        public void onError(int responseCode, String accountId) {

            Logger2.info(TAG, "onBattleInvited: onResponse responseCode = " + responseCode + " accountId = " + accountId + " mChatUserId = " + chatUser.accountId);

            if (!Objects.equals(accountId, String.valueOf(chatUser.accountId))) {
                return;
            }

            // Codes 33 and 36 show the other side as cancelled, and 39 shows blocked; any other
            // code changes nothing.
            if (responseCode == 33 || responseCode == 36) {
                view.showOtherCancelled();
                isCountDown = false;
                isInviter = false;
            } else if (responseCode == 39) {
                isCountDown = false;
                isInviter = false;
                view.showBlocked();
            }
        }

        @Override
        public boolean onMatchFound(MatchInfo matchInfo) {
            // The owner id is captured before the hop to the main thread, where openGamePage runs
            // and the view resets. The method returns false whether or not the match belongs to
            // this chat.
            if (Objects.equals(matchInfo.getRoomId(), String.valueOf(chatUser.accountId))) {
                Logger2.info(TAG, "onMatchSuccess account Id = " + matchInfo.getRoomId());

                final String ownerId = matchInfo.getOwnerId();
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        openGamePage(ownerId);
                        view.initView();
                    }
                });
                isCountDown = false;
            }
            return false;
        }
    };

    @Override
    public void cancelInvite() {
        battleManager.finish();
    }

    @Override
    public void cancelDownload() {
        battleManager.stop();
    }

    /**
     * Marks the page as foreground so onJoined can accept invites. Then, on a disk thread, it
     * reloads the chat user from the local database and hands the user to the view from that same
     * thread.
     */
    @Override
    public void onResume() {
        isForeground = true;
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared chatUser, whose account id every battle callback reads for
                // its comparisons.
                chatUser = SocialDBHelper.getInstance().getUserInfo(chatUser.accountId);
                view.setChatUser(chatUser);
            }

        });
    }

    @Override
    public void onPause() {
        isForeground = false;
    }

    /**
     * Removes the battle listener, then sets destroyed so messages already queued are dropped, and
     * finally clears the handler queue.
     */
    @Override
    public void onDestroy() {
        battleManager.removeListener(battleListener);
        destroyed = true;
        if (listHandler!= null)
            listHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getDownloadPath(String gameId) {
        return gameDownloader.getDownloadedPath(gameId);
    }

    @Override
    public void registerListeners() {
        loadFavoriteGames();
    }

    /**
     * Reads games sorted by last play time and keeps only those of game type 2, in the same order,
     * converting each to MyGameResponse. For example, five games of which two have type 2 post
     * 10001 with a two-item list, while zero matches post 10002.
     */
    private void loadFavoriteGames() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<GameInfo2> result = GameDao.getGamesSortByLastPlayTime();
                Logger2.info(TAG, "getFavoriteGameInfo size = " + result.size());

                List<MyGameResponse> favoriteResponses = new ArrayList<>();

                for (GameInfo2 gameInfo2: result) {
                    if (gameInfo2.getGameType() == 2)
                        favoriteResponses.add(MyGameResponse.game2FavoriteGame(gameInfo2));
                }
                if (favoriteResponses.size() <= 0) {
                    listHandler.sendMessage(listHandler.obtainMessage(10002));
                } else
                    listHandler.sendMessage(listHandler.obtainMessage(10001, favoriteResponses));
            }
        });
    }

    /**
     * Stops if GamesRepository does not know the id. Otherwise it builds the game's URI, appends
     * the downloaded path as fileUrl and fragmentType=running, and starts an ACTION_VIEW activity
     * with the result.
     */
    private void openGamePage(final String gameId) {

        Logger2.info(TAG, "startGamePage gameId = " + gameId);

        GameInfo2 gameInfo2 = GamesRepository.getInstance(context).getGame(gameId);

        if (gameInfo2 == null) {
            Logger2.info(TAG, "startGamePage game == null" + gameId);
            return;
        }

        Uri uri = AppInfoUtil.buildGameUri(gameInfo2);
        Uri pageUri = Uri.parse(uri.toString());

        // An empty URI string starts no activity.
        if (!TextUtils.isEmpty(uri.toString())) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            String path = gameDownloader.getDownloadedPath(gameId);

            mIntent.setData(pageUri.buildUpon()
                    .appendQueryParameter("fileUrl", path)
                    .appendQueryParameter("fragmentType", "running").build());

            context.startActivity(mIntent);
        }
    }
}
