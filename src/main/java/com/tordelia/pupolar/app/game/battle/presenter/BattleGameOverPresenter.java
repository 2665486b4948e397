/*
 * Runs the battle room screen. start() attaches to three services from BattleManager: GameBridge
 * for emoji messages, BattleController for match events and BattleSession for room state.
 * registerListeners() reads the current room snapshot, fills the view, loads the opponent's record
 * counts in the background and, for an AI-flagged player, starts a RandomActionScheduler. Remote
 * emojis, scheduler actions and local choices all end in onRoundResult, where -1 shows an error
 * and sends a praise message and any other value marks that player as ready. gameStatus (0 or 1)
 * follows the session state and drives the view's loading indicator. start must precede every
 * other call, because the service fields are null until then.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.PlayerInfo;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.battle.ValueCallback2;
import com.tordelia.pupolar.app.game.battle.EmojiManager;
import com.tordelia.pupolar.app.game.battle.RandomActionScheduler;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.BattleRecordStore;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.util.EmojiUtils;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BackgroundLoader;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleGameOverPresenter implements RandomActionScheduler.Listener, BattleRoomPresenter {

    private Context context;
    private BattleRoomView view;
    private ProfileUtil userManager;
    private GameBridge battleService;
    private BattleSession roomService;
    private BattleController matchManager;
    private MatchCallback matchCallback;
    private String userId;
    private int gameStatus;
    private RoomSnapshot currentBattle;
    private RandomActionScheduler battleGame;
    /**
     * Expects a JSON text such as {"id":3}; optInt gives 0 when "id" is missing. The view update
     * is posted to the main thread, and the usage report runs on the disk I/O executor. Text that
     * is not valid JSON is only printed.
     */
    private ValueCallback2<String> emojiListener = new ValueCallback2<String>() {
        @Override
        public void accept(String data) {
            Logger2.debug("BattleGameOverPresenter", "onReceiveEmoji: " + data);

            try {
                JSONObject json = new JSONObject(data);
                final int emojiId = json.optInt("id");
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onRoundResult(emojiId);
                    }
                });

                AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field once into a local, so the null check and the lookup use
                        // the same snapshot even if currentBattle changes meanwhile.
                        RoomSnapshot battle = currentBattle;
                        if (battle == null) {
                            return;
                        }
                        // Looks up the game by the room name and reports emoji use only when a
                        // game is found.
                        GameInfo2 gameInfo = GameDao.getGame(AppContext.application,battle.getRoomName());
                        if(gameInfo != null){
                            EventReporter.reportEmojiUse("2",String.valueOf(emojiId),gameInfo.getName());
                        }
                    }
                });



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private BattleSession.SessionListener roomListener = new BattleSession.SessionListener() {
        @Override
        public void onStateChanged(boolean isOnline, int state, String owner) {
            // Only online notifications count. A repeated state is ignored, so the view and the
            // stored record change once per real transition. For example, a change from 0 to 1
            // shows loading and saves the record with progress 1.
            if (isOnline) {
                if(state == gameStatus){
                    return;
                }
                gameStatus = state;
                view.setLoading(gameStatus == 1);
                saveBattleRecord(getOpponentName(), gameStatus);
            }
        }
    };

    public BattleGameOverPresenter(Context context, BattleRoomView playView) {
        this.context = context;
        view = playView;
        // Only the view link is made here; the services are fetched in start().
        view.setPresenter(this);
    }

    @Override
    public void start() {
        Logger2.debug("BattleGameOverPresenter", "init----");

        userManager = ProfileUtil.getInstance(context);
        userId = getLocalUserId();

        // init runs before the get calls so the service lookups below have something to return.
        BattleManager.init(context);
        battleService = BattleManager.get(GameBridge.class);
        battleService.addAvatarListener(emojiListener);

        matchManager = BattleManager.get(BattleController.class);
        matchCallback = new MatchCallback();
        this.matchManager.addListener(matchCallback);

        roomService = BattleManager.get(BattleSession.class);
        roomService.addListener(roomListener);
    }

    @Override
    public void registerListeners() {
        // Re-read on every call. With no room, only an error is logged and nothing else on the
        // screen is filled.
        currentBattle = battleService.getOwnerRoom();

        Logger2.debug("BattleGameOverPresenter", "start-----");
        if (currentBattle == null) {
            Logger2.error("BattleGameOverPresenter", "Start versus fail, and the versus is null!!!!");
            return;
        }

        view.showVersus(currentBattle);
        view.showPlayers(EmojiManager.getInstance(context).getEmojis());
        // 加载对手排名
        new BackgroundLoader<int[]>() {

            @Override
            protected int[] loadInBackground() {
                BattleRecordStore battleRecordStore = new BattleRecordStore(AppContext.application);
                return battleRecordStore.getRecordCounts(getOpponentId());
            }

            @Override
            protected void onLoaded(int[] records) {
                view.showRanks(records);
            }
        }.load();

        // Only when the session is ready. A lone player (count 1) or an active match gives status
        // 1 and shows loading. For example, a count of 2 with no active match gives 0.
        if (roomService.isReady()) {
            boolean isHost = roomService.getPlayerCount() == 1;
            gameStatus = isMatchActive() || isHost ? 1 : 0;
            view.setLoading(gameStatus == 1);
        }

        // The third argument is true only for two-player rooms.
        if (isAIBattle()) {
            battleGame = new RandomActionScheduler(context, false, currentBattle.getMaxPlayers() == 2);
            battleGame.setListener(this);
            battleGame.start();
        }



        // Shows the match manager's local player as the opponent only when its avatar equals the
        // opponent id and its level is 1.
        PlayerInfo opponent = matchManager.getLocalPlayer();
        if (opponent != null && Objects.equals(opponent.getAvatar(), getOpponentId())
                && opponent.getLevel() == 1) {
            view.showOpponent(opponent.getName(),opponent.getAvatar());
        }

    }

    /**
     * Returns the account id of the snapshot's local player, or null when there is no snapshot or
     * no such player.
     */
    private String getOpponentId() {
        if(currentBattle != null) {
            BattlePlayer battlePlayer = currentBattle.getLocalPlayer();
            if(battlePlayer != null) {
                return battlePlayer.accountId;
            }
        }
        return null;
    }

    /**
     * A missing local player counts as an AI battle. This dereferences currentBattle directly, so
     * it is called only after the null check in registerListeners.
     */
    private boolean isAIBattle() {
        BattlePlayer battlePlayer = currentBattle.getLocalPlayer();
        if(battlePlayer != null){
            return battlePlayer.ai != 0;
        }
        return true;
    }

    private String getBattleUserId() {
        if (currentBattle == null) {
            return null;
        }
        return currentBattle.getOwnerId();
    }

    @Override
    public void joinRoom(String roomName, String senderId) {
        Log.d("Battle","onGameAgain: ");
        matchManager.requestLeave(roomName, senderId);
    }

    @Override
    public void leaveRoom() {
        matchManager.reset();
    }

    /**
     * Sends {"id": newState} through the bridge and, in an AI battle, also hands the state to the
     * scheduler.
     */
    @Override
    public void setRoomState(int newState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", newState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        battleService.setOwnerId(jsonObject.toString());
        if (battleGame != null) {
            battleGame.scheduleAction(newState);
        }
    }

    /**
     * Uses the same path as setRoomState with -1, then sends the praise message as the local user.
     */
    @Override
    public void startMatch() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        battleService.setOwnerId(jsonObject.toString());
        if (battleGame != null) {
            battleGame.scheduleAction(-1);
        }

        rewardOpponent(false);
    }

    /**
     * Toggles the waiting state. From 1 it sets session state 2, hides loading and goes to 0. From
     * 0 it goes to 1, but shows loading only when the opponent, user and owner ids are all
     * non-empty. gameStatus is updated here, so if the session reports the same state back,
     * roomListener treats it as a repeat.
     */
    @Override
    public void cancelMatch() {
        if (gameStatus == 1) {
            roomService.getTimeLeft();
            roomService.setState(2);
            view.setLoading(false);
            gameStatus = 0;
        } else {
            final String uid = getOpponentId();
            String ownerId = getBattleUserId();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(ownerId)) {
                view.setLoading(true);
            }
            gameStatus = 1;
            roomService.setState(1);
        }
    }

    @Override
    public void sendInvite(String roomName,String senderId){
        Log.d("Battle","matchOtherGame: ");
        matchManager.requestInvite(roomName,senderId);
    }

    /**
     * Detaches from the match manager and the session, and clears the scheduler's listener so it
     * stops calling back.
     */
    @Override
    public void onDestroy() {
        matchManager.removeListener(matchCallback);
        battleService.addLevelListener(emojiListener);
        roomService.removeListener(roomListener);
        if (battleGame != null) {
            battleGame.setListener(null);
        }
    }

    @Override
    public void onAction(int action) {
        onRoundResult(action);
    }

    /**
     * Called when the scheduler finishes; it passes the fixed code 27 to the view.
     */
    @Override
    public void onFinished() {
        Logger2.debug("BattleGameOverPresenter","onAILeave");
        view.isReady(27);
    }

    /**
     * Shared by remote emojis, the scheduler and onAction.
     */
    private void onRoundResult(int action) {
        if (action == -1) {
            view.showError();
            rewardOpponent(true);
        } else {
            view.setPlayerReady(action, true);
        }
    }

    /**
     * Sends only when the opponent id parses to a positive number. With true the message goes to
     * the user; with false it is sent as the user.
     */
    private void rewardOpponent(boolean isOpponent) {

        final String opponentId = getOpponentId();
        long nextUid = 0L;
        if(opponentId != null){
            nextUid = Long.parseLong(opponentId);
        }
        if (nextUid > 0L) {
            final String message = context.getString(R.string.you_are_so_good, EmojiUtils.getThumbsUp());
            if (isOpponent) {
                SocialMessageManager.getInstance().sendMessageToUser(message, nextUid);
            } else {
                SocialMessageManager.getInstance().sendMessageAsUser(message, nextUid);
            }
        }

    }

    /**
     * Writes the status on the disk I/O executor, keyed by the room name that roomListener passes
     * in.
     */
    private void saveBattleRecord(final String opponentId, final int progress) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameDao.updateRctStatusLocal(context, opponentId,progress);
            }
        });


    }

    /**
     * Takes the room name from a fresh bridge snapshot rather than from currentBattle.
     */
    private String getOpponentName() {
        RoomSnapshot roomSnap = battleService.getOwnerRoom();
        if(roomSnap != null) {
            return roomSnap.getRoomName();
        }
        return null;
    }

    /**
     * True only when the own seat index is 4 and the seat's nickname equals the opponent id.
     */
    private boolean isMatchActive() {
        PlayerSeat self = roomService.getSelf();
        return self != null && self.getSeatIndex() == 4 && Objects.equals(self.getNickname(), getOpponentId());
    }

    private String getLocalUserId() {
        return String.valueOf(userManager.getCurrentProfile().getAccountId());
    }

    /**
     * Most callbacks compare one id argument with the opponent id and ignore events for anyone
     * else; onError has no such filter. The boolean results report whether the event was handled.
     * Only onMatchFound posts to the main thread; the rest call the view on the calling thread.
     */
    private class MatchCallback extends BattleController.BattleListener {

        @Override
        public boolean onJoined(String uid, String csj) {
            if (Objects.equals(csj, getOpponentId())) {
                view.showOpponent(uid, csj);
                return true;
            }
            return false;
        }

        @Override
        public void onFailed(int counts, String nextUid, String currentUid, int role) {
            if (Objects.equals(currentUid, getOpponentId())) {
                view.showScore(counts, role);
            }
        }

        @Override
        public void onMessage(int counts, String errorMsg, String avatar) {
            if (Objects.equals(avatar, getOpponentId())) {
                view.hideLoading();
            }
        }

        @Override
        public void onError(int errorCode, String currentBattle) {
            if (view != null) {
                view.isReady(errorCode);
            }
        }

        @Override
        public boolean onMatchFound(final MatchInfo matchInfo) {
            Logger2.debug("BattleGameOverPresenter", "onMatchSuccess");
            if (!Objects.equals(matchInfo.getRoomId(), getOpponentId())) {
                Logger2.error("BattleGameOverPresenter", "onMatchSuccess fail!!");
                return false;
            }
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    view.showResult(matchInfo);
                }
            });
            return true;
        }
    }

}
