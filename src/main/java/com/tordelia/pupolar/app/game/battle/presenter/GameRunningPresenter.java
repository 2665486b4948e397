/*
 * Drives the screen of a running battle. start() takes the GameBridge and BattleSession from
 * BattleManager and attaches callbacks that pass incoming values straight to the RunningView.
 * registerListeners() then loads the room snapshot, fills the session's host and guest players and
 * sets up the view. Calls from the view are forwarded to the bridge or the session, a result is
 * stored once on a disk executor, and ranking events and status records go out on a network
 * executor. start() must run before registerListeners(), and onReady(), postResult() and the id
 * helpers need the snapshot set by that load.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.battle.ValueCallback2;
import com.tordelia.pupolar.app.game.battle.BattleGameBean;
import com.tordelia.pupolar.app.game.gameweb.record.RecordRunnable;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.BattleRecordStore;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppSettings;
import com.tordelia.pupolar.app.util.BackgroundLoader;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRunningPresenter implements BattleContract.RunningPresenter {

    private Context context;
    private BattleContract.RunningView view;
    private GameBridge battleService;
    private BattleGameBean session;
    /**
     * Stays null until applyResult sets it; getBattleInfo returns an empty string while it is
     * null, and onReady and the id helpers dereference it.
     */
    private RoomSnapshot versus;
    private BattleSession battleSync;

    /**
     * Makes postResult act only once per presenter, even if the view reports the result several
     * times.
     */
    private AtomicBoolean resultPosted = new AtomicBoolean(false);

    public GameRunningPresenter(Context context, BattleContract.RunningView view, BattleGameBean session) {
        this.context = context;
        this.view = view;
        this.session = session;
    }

    /**
     * Fills battleService and battleSync, which the loader in registerListeners reads, so this
     * must run first.
     */
    @Override
    public void start() {
        BattleManager.init(context);
        battleService = BattleManager.get(GameBridge.class);
        battleService.addRoomListener(messageListener);
        battleService.setCountCallback(quitListener);
        battleService.addScoreListener(emojiListener);
        battleService.addTimerListener(gameDataListener);

        battleSync = BattleManager.get(BattleSession.class);
        battleSync.addListener(stateListener);
    }

    @Override
    public void registerListeners() {
        // buildResult gathers the snapshot, the stored game record and the speaker flag into a
        // StartResult, and applyResult uses it to update the fields and the view.
        new BackgroundLoader() {


            @Override
            protected void onLoaded(Object result) {
                applyResult((StartResult) result);
            }

            @Override
            protected Object loadInBackground() {
                return buildResult();
            }


            protected StartResult buildResult() {
                StartResult result = new StartResult();
                // This local shadows the field, so the field keeps its old value until applyResult
                // assigns it.
                RoomSnapshot versus = battleService.getRoomSnapshot();
                result.versus = versus;
                if (result.versus != null) {
                    GameInfo2 userInfo = GameDao.getGame(context, versus.getRoomName());
                    result.userInfo = userInfo;
                    // The speaker is on only when the session is ready: with 0 players it follows
                    // the game record (status 1 turns it on), with 1 player it is always on, and
                    // with 2 or more it stays off.
                    if (battleSync.isReady()) {
                        switch (battleSync.getPlayerCount()) {
                            case 0:
                                if (userInfo.getRctStatusOrigin() == 1) {
                                    result.soundOn = true;
                                }
                                break;
                            case 1:
                                result.soundOn = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                return result;
            }


            // With no snapshot it shows the start error and skips the player setup, the status
            // report and the saved game id.
            protected void applyResult(StartResult result) {
                versus = result.versus;
                if (versus == null) {
                    Logger2.error("GameRunningPresenter", "Start versus fail, and the versus is null!!!!");
                    view.showStartError();
                    return;
                }
                populatePlayers();
                // Status 1 marks the start; unregisterListeners reports 2 at the end.
                reportStatus(1);

                AppSettings.getInstance(context).setLastGameId(versus.getRoomName());

                view.setGameId(session.getGamePath());
                // Readiness is derived from the self seat's score (see isSelfLost).
                view.setOpponentReady(isSelfLost());
                view.setSpeakerEnabled(result.soundOn);
            }


        }.load();

    }

    /**
     * Example: players [A, B] where A matches the current profile's account id make A the guest
     * and B the host; with several other players the last one becomes the host.
     */
    private void populatePlayers() {
        if (versus != null) {
            session.setGameExtra(versus.getOwnerId());
            List<BattlePlayer> players = versus.getPlayers();
            ProfileInfo profile = ProfileUtil.getInstance(context).getCurrentProfile();
            if (players != null && players.size() > 0) {
                for (BattlePlayer player : players) {
                    if (Objects.equals(player.accountId,
                            String.valueOf(profile.getAccountId()))) {
                        session.setGuestPlayer(player);
                    } else {
                        session.setHostPlayer(player);
                    }
                }
            }
        }
    }

    /**
     * Builds the JSON the game reads: room name as gameId, owner id as roomId, and one entry per
     * player.
     */
    @Override
    public String getBattleInfo() {
        Log.d("Battle", "getBattleInfo: " + (versus == null ? "mVersus ==null" : versus.getRoomName()));
        if (versus == null) {
            Logger2.error("Battle", "mVersus is null");
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("gameId", versus.getRoomName());
            object.put("roomId", versus.getOwnerId());

            List<BattlePlayer> players = versus.getPlayers();
            if (players != null && players.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < players.size(); i++) {
                    JSONObject playerObj = new JSONObject();
                    BattlePlayer player = players.get(i);
                    playerObj.put("userId", player.accountId);
                    playerObj.put("nickname", player.nickName);
                    playerObj.put("headIconUrl", player.headerImg);
                    String sex = "";
                    // Sex 1 maps to "F" and 2 to "M"; any other value, such as 0, falls back to
                    // "F".
                    if (player.sex == 1) {
                        sex = "F";
                    } else if (player.sex == 2) {
                        sex = "M";
                    }
                    if (TextUtils.isEmpty(sex)) sex = "F";
                    playerObj.put("sex", sex);
                    playerObj.put("type", player.ai);
                    playerObj.put("aiRank", player.aiRank);
                    array.put(playerObj);
                }
                // With a null or empty list the "players" key is left out entirely.
                object.put("players", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonInfo = object.toString();
        Log.d("Battle", "getBattleInfo: " + jsonInfo);
        return jsonInfo;
    }

    @Override
    public void postReady() {
        Log.d("Battle", "postReady: ");
        battleService.leaveRoom();
    }

    /**
     * Hands the string unchanged to the bridge's setRoomId; sendGameData and sendEmoji below
     * forward theirs the same way to setGameId and setPlayerName.
     */
    @Override
    public void postMessage(String message) {
        Log.d("Battle", "postMessage: " + message);
        battleService.setRoomId(message);
    }

    @Override
    public void sendGameData(String gameDataStr) {
        battleService.setGameId(gameDataStr);
    }

    @Override
    public void sendEmoji(String emoji) {
        battleService.setPlayerName(emoji);
    }

    @Override
    public void postResult(final int result) {
        Logger2.debug("Battle", "postResult: " + result);
        // The flag is set before any check, so a call that fails the checks below still blocks all
        // later calls.
        if (resultPosted.getAndSet(true)) {
            return;
        }
        // The bridge gets the result even when no record is stored.
        battleService.setMaxPlayers(result);

        final String rivalId;
        final String gameId;
        final String hostId;

        // The finally block makes the view finish the round on every return and exception after
        // the guard.
        try {
            if (session == null || session.getHostPlayer() == null) {
                return;
            }
            // The host player, set by populatePlayers, is the rival stored in the record.
            rivalId = session.getHostPlayer().accountId;
            gameId = session.getGameId();
            hostId = versus.getOwnerId();

            if (TextUtils.isEmpty(rivalId) || TextUtils.isEmpty(gameId)
                    || TextUtils.isEmpty(hostId)) {
                Logger2.debug("Battle", "rivalid or gameId is null");
                return;
            }
            // Stores the record off the calling thread with the ids captured above.
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new BattleRecordStore(AppContext.application).insertRecord(rivalId, hostId,
                            gameId, result);
                }
            });
        } finally {
            view.finishRound();
        }
    }

    /**
     * Example: {"type":3,"value":120} logs a ranking event with code 3 and score 120 for the
     * session's game; missing keys become 0.
     */
    @Override
    public void reportAction(final String json) {
        Runnable logEventRunnable = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                int rankingCode = 0;
                int score = 0;
                try {
                    JSONObject object = new JSONObject(json);
                    rankingCode = object.optInt("type");
                    score = object.optInt("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ServerRequest.logRankingEvent(session.getGameId(), rankingCode, score);
            }
        };
        AppExecutors2.getNetworkExecutor().execute(logEventRunnable);
    }

    /**
     * Needs versus to be loaded, as it reads the local player.
     */
    @Override
    public void onReady() {
        view.setReadyState(true);
        battleSync.setState(1);
        BattlePlayer player = versus.getLocalPlayer();
        // A comparison is requested only for a human local player; ai of 0 marks one.
        if (player != null && player.ai == 0) {
            battleSync.compare(getSelfId(), getRivalId());
        }
    }

    /**
     * Sets session state 2 here, against state 1 in onReady.
     */
    @Override
    public void onCancel() {
        view.setReadyState(false);
        battleSync.setState(2);
        battleSync.getTimeLeft();

    }

    /**
     * Hands each bridge callback to the add methods below, removes the session listener and
     * reports status 2.
     */
    @Override
    public void unregisterListeners() {
        battleService.addNameListener(messageListener);
        battleService.addCountListener(quitListener);
        battleService.addStateListener(emojiListener);
        battleService.addResultListener(gameDataListener);
        battleSync.removeListener(stateListener);

        reportStatus(2);
    }


    private ValueCallback2<String> messageListener = new ValueCallback2<String>() {
        @Override
        public void accept(String text) {
            view.showChatMessage(text);
        }
    };

    /**
     * Only a value of 4 closes the battle; a null value would throw when unboxed for the
     * comparison.
     */
    private ValueCallback2<Integer> quitListener = new ValueCallback2<Integer>() {
        @Override
        public void accept(Integer timeLeft) {
            if (timeLeft == 4) {
                view.closeBattle();
            }
        }
    };

    private ValueCallback2<String> emojiListener = new ValueCallback2<String>() {
        @Override
        public void accept(String item) {
            Logger2.debug("Battle", "onReceiveEmoji GAME");
            view.showEmoji(item);
        }
    };


    /**
     * A master change routes volume keys to the music stream when the context is an Activity and
     * updates own readiness; any other change updates the opponent's readiness.
     */
    private BattleSession.SessionListener stateListener = new BattleSession.SessionListener() {
        @Override
        public void onStateChanged(boolean master, int state, String s) {
            if (master) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                view.setReadyState(isSelfWon());
            } else {
                view.setOpponentReady(isSelfLost());
            }
        }
    };

    /**
     * True only when the self seat has index 4 and its nickname equals the local player's account
     * id.
     */
    private boolean isSelfWon() {
        PlayerSeat seat = battleSync.getSelf();
        if (seat != null && seat.getSeatIndex() == 4 && Objects.equals(seat.getNickname(), getSelfId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isSelfWon but tests the seat's score, not its index, against 4.
     */
    private boolean isSelfLost() {
        PlayerSeat seat = battleSync.getSelf();
        if (seat != null && seat.getScore() == 4 && Objects.equals(seat.getNickname(), getSelfId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the snapshot has no first player.
     */
    private String getRivalId() {
        BattlePlayer rival = versus.getFirstPlayer();
        return rival != null ? rival.accountId : null;
    }

    private String getSelfId() {
        BattlePlayer self = versus.getLocalPlayer();
        return self != null ? self.accountId : null;
    }

    private ValueCallback2<String> gameDataListener = new ValueCallback2<String>() {
        @Override
        public void accept(String value) {
            view.showGameData(value);
        }
    };

    /**
     * Sends a RecordRunnable carrying the game id and status on the network executor.
     */
    private void reportStatus(int status) {
        AppExecutors2.getNetworkExecutor().execute(new RecordRunnable(session.getGameId(),
                status));
    }

    /**
     * Carries the values built in buildResult over to applyResult.
     */
    private static class StartResult {
        RoomSnapshot versus;
        GameInfo2 userInfo;
        boolean soundOn;
    }
}
