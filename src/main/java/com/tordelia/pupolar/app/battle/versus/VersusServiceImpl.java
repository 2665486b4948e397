/*
 * Drives a three-player versus room over the SocketDispatcher socket. createMatch builds the
 * current VersusMatch from BattleController state. The setRoomId, setGameId and setOwnerId methods
 * then send room messages for it (type 1, code 40, message types 1 to 3), while leaveRoom sends
 * code 3. Incoming type 1 socket messages come back through onMessage. Code 41 is parsed and
 * handed to the callback for its message type. Code 4 moves a leaving match to phase 3 and posts
 * stage 4 to the main thread.
 */
package com.tordelia.pupolar.app.battle.versus;

import android.content.Context;

import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.battle.ValueCallback2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.remote.MessageBody;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.remote.SocketDispatcher;
import com.tordelia.pupolar.app.remote.Subscriber;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.welfare.WelfareRewardTracker;

/**
 * Versus game bridge that relays room messages through the remote dispatcher.
 */

public class VersusServiceImpl implements VersusMarker, GameBridge, Subscriber {

    private final String TAG = "VersusServiceImpl";

    private SocketDispatcher remoteClient;
    private ValueCallback2<String> typeOneListener;
    private ValueCallback2<String> typeTwoListener;
    private ValueCallback2<String> typeThreeListener;
    private ValueCallback2<String> typeFourListener;

    private ValueCallback2<Integer> stageListener;

    /**
     * Replaced on every createMatch call, and set to null when the state does not qualify. While
     * it is null, the room-message senders do nothing.
     */
    private VersusMatch currentMatch;
    private VersusMessenger messenger;

    @Override
    public RoomSnapshot getRoomSnapshot() {
        return createMatch();
    }

    @Override
    public RoomSnapshot getOwnerRoom() {
        return getCurrentMatch();
    }

    /**
     * Registration happens at construction, so socket events can arrive before createMatch. With
     * no match, finishMatch ignores them, and room messages still reach any callback already set.
     */
    public VersusServiceImpl(Context context) {
        this.remoteClient = SocketDispatcher.getInstance(context);
        this.remoteClient.addListener(this);

        this.messenger = new VersusMessenger();
        this.messenger.addListener(this);
    }

    public VersusMatch createMatch() {
        MatchInfo matcher = BattleManager.get(BattleController.class).getState();

        // Only creates a match when the max players is 3.
        if (matcher != null && matcher.getMaxPlayers() == 3) {
            // Argument order matters: the state's owner id becomes the match's room name, and its
            // game id becomes the match's owner id, which is the roomId sent in requests.
            currentMatch = new VersusMatch(matcher.getOwnerId(), matcher.getGameId(), matcher.getPlayers());
            currentMatch.setPhase(1);
        } else {
            currentMatch = null;
        }

        Logger2.debug(TAG, "enterGame, Create Versus: " + (currentMatch != null));
        if (currentMatch == null) {
            Logger2.debug(TAG, "curMatcher is null: " + (matcher == null));
        }
        return currentMatch;
    }

    @Override
    public void leaveRoom() {
        // Phase 2 marks the match as leaving, which finishMatch requires before it reacts to
        // server code 4.
        VersusMatch match = getCurrentMatch();
        if (match != null) {
            currentMatch.setPhase(2);
            sendRemoteRequest(1, 3, RoomRequestBuilder.buildRoomRequest(match.getOwnerId()));
        }
    }

    /**
     * Needs a current match, as there is no null check. The log call runs on the network executor
     * and uses the match that was current at the call; a result of 2 also tracks the daily task.
     */
    @Override
    public void setMaxPlayers(final int result) {
        currentMatch.setResult(result);
        currentMatch.setPhase(4);
        final VersusMatch match = currentMatch;

        Runnable networkEndGame = new Runnable() {
            @Override
            public void run() {
                String roomName = match.getRoomName();
                String ownerId = match.getOwnerId();
                ServerRequest.logGameResult(roomName, result, ownerId);
                if (result == 2) {
                    WelfareRewardTracker.getInstance().trackDailyTask();
                }
            }
        };

        // Only the server log and daily-task tracking run on the network executor. The local phase
        // and result are already updated before the task is queued.
        AppExecutors2.getNetworkExecutor().execute(networkEndGame);
    }

    public VersusMatch getCurrentMatch() {
        return currentMatch;
    }

    @Override
    public void setRoomId(String message) {
        VersusMatch match = this.currentMatch;
        if (match != null) {
            String ownerId = match.getOwnerId();
            // Message type 1 is what dispatchRoomMessage routes to typeOneListener when such a
            // message is received.
            String request = RoomRequestBuilder.buildMessageRequest(ownerId, 1, message);
            sendRemoteRequest(1, 40, request);
        }
    }

    @Override
    public void setGameId(String message) {
        VersusMatch match = this.currentMatch;
        if (match != null) {
            String ownerId = match.getOwnerId();
            String request = RoomRequestBuilder.buildMessageRequest(ownerId, 2, message);
            sendRemoteRequest(1, 40, request);
        }
    }

    @Override
    public void setOwnerId(String message) {
        VersusMatch match = this.currentMatch;
        if (match != null) {
            String ownerId = match.getOwnerId();
            String request = RoomRequestBuilder.buildMessageRequest(ownerId, 3, message);
            sendRemoteRequest(1, 40, request);
        }
    }

    /**
     * Goes to VersusMessenger, not to the socket.
     */
    @Override
    public void setPlayerName(String message) {
        messenger.sendMessage(message);
    }

    @Override
    public void setCountCallback(ValueCallback2<Integer> callback) {
        this.stageListener = callback;
    }

    /**
     * Clears the stage callback whatever the argument is; setCountCallback is the method that
     * installs it.
     */
    @Override
    public void addCountListener(ValueCallback2<Integer> message) {
        this.stageListener = null;
    }

    /**
     * Each add/clear pair shares one slot: addRoomListener and addNameListener for type 1,
     * addScoreListener and addStateListener for type 2, addAvatarListener and addLevelListener for
     * type 3.
     */
    @Override
    public void addRoomListener(ValueCallback2<String> callback) {
        this.typeOneListener = callback;
    }

    @Override
    public void addNameListener(ValueCallback2<String> message) {
        this.typeOneListener = null;
    }

    @Override
    public void addAvatarListener(ValueCallback2<String> callback) {
        this.typeThreeListener = callback;
    }

    @Override
    public void addLevelListener(ValueCallback2<String> message) {
        this.typeThreeListener = null;
    }

    @Override
    public void addScoreListener(ValueCallback2<String> callback) {
        this.typeTwoListener = callback;
    }

    @Override
    public void addStateListener(ValueCallback2<String> message) {
        this.typeTwoListener = null;
    }

    @Override
    public void addTimerListener(ValueCallback2<String> callback) {
        this.typeFourListener = callback;
    }

    @Override
    public void addResultListener(ValueCallback2<String> message) {
        this.typeFourListener = null;
    }

    @Override
    public void onMessage(int category, String payload) {
        handleRemoteEvent(category, payload);
    }


    /**
     * Accepts every code of message type 1. handleRemoteEvent then ignores all codes other than 41
     * and 4.
     */
    @Override
    public boolean accepts(int type, int code) {
        return type == 1;
    }

    /**
     * Packs one outgoing message. For example, leaveRoom passes type 1, code 3 and a
     * {"roomId":...} payload.
     */
    private PendingRequest sendRemoteRequest(int msgType, int msgCode, String payload) {
        MessageBody body = new MessageBody();
        body.msgType = msgType;
        body.code = msgCode;
        body.payload = payload;

        return remoteClient.send(body);
    }

    private void handleRemoteEvent(int code, String message) {
        switch (code) {
            case 41:
                dispatchRoomMessage(message);
                break;

            case 4:
                finishMatch();
                break;

            default:
                break;
        }
    }

    /**
     * Acts only after leaveRoom has set phase 2. A code 4 that arrives with no match, or for a
     * match in phase 1 or 4, is dropped.
     */
    private void finishMatch() {
        VersusMatch match = getCurrentMatch();
        if (match == null
                || match.getPhase() != 2) {
            return;
        }

        currentMatch.setPhase(3);
        notifyStageListener(4);
    }
    private void dispatchRoomMessage(String message) {
        Logger2.debug(TAG, "handleRoomMessage: " + message);
        // A null parse drops the message. Type values outside 1 to 3 match no branch.
        ParsedMessage msgInfo = RoomResponseParser.parse(message);
        if (msgInfo == null) {
            return;
        }

        if (msgInfo.type == 1) {
            if (this.typeOneListener != null) {
                typeOneListener.accept(msgInfo.body);
            }

        } else if (msgInfo.type == 2) {
            if (this.typeTwoListener != null) {
                typeTwoListener.accept(msgInfo.body);
            }

        } else if (msgInfo.type == 3) {
            if (this.typeThreeListener != null) {
                typeThreeListener.accept(msgInfo.body);
            }

        }
    }

    /**
     * Posts to the main thread and reads stageListener only when the task runs, so a callback
     * cleared in between is not called.
     */
    private void notifyStageListener(int stage) {
        Runnable updateListener = new Runnable() {
            @Override
            public void run() {
                if (stageListener != null) {
                    stageListener.accept(stage);
                }
            }
        };

        AppExecutors2.getMainThreadExecutor().execute(updateListener);
    }

}
