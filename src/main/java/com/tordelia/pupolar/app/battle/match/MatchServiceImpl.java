/*
 * Runs battle matchmaking over the socket. Public request methods send a message with a numeric
 * command code and queue a local BattleRequest; server messages of type 1 return through
 * remoteListener into dispatchResponse, which updates queued requests and notifies
 * BattleController listeners. RequestQueue's incoming list holds requests this client sent (origin
 * 1), and its outgoing list holds requests received from the server (origin 2). Every queued
 * request carries battleListener, so a final state change or timer expiry removes it from both
 * lists and posts onMessage, while ticks post onFailed. Some listener events go to every listener
 * on the main thread; others run on the caller's thread, newest listener first, and stop at the
 * first one that returns true.
 */
package com.tordelia.pupolar.app.battle.match;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.PlayerInfo;
import com.tordelia.pupolar.app.battle.RoomInfo;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.remote.MessageBody;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.remote.SocketDispatcher;
import com.tordelia.pupolar.app.remote.Subscriber;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MatchServiceImpl implements BattleController {
    /**
     * Guarded by its own monitor for add, remove and every iteration; the main-thread notifiers
     * hold it while calling each listener.
     */
    private final List<BattleListener> listeners = new ArrayList<>();
    private Context appContext;
    private SocketDispatcher remoteClient;

    private RequestQueue requestQueue;
    /**
     * Assigned only by handleMatchSuccess, so it stays null until the server reports a match.
     */
    private MatchState currentMatch;

    @Override
    public MatchInfo getState() {
        return getCurrentMatch();
    }

    @Override
    public PlayerInfo getLocalPlayer() {
        // Exposes the newest received request as the PlayerInfo, or null when none is queued.
        return getOutgoingRequest();
    }

    public MatchServiceImpl(Context context) {
        this.appContext = context.getApplicationContext();
        remoteClient = SocketDispatcher.getInstance(context);
        // remoteListener is a field initializer, so it is already assigned when the constructor
        // body registers it.
        remoteClient.addListener(remoteListener);
        requestQueue = new RequestQueue();
    }

    @Override
    public PendingRequest requestJoin(String gameId) {
        // Sends command 1 with the gameId and type 0, and queues a type-4 request as sent by this
        // client; its timer then drives the tick and expiry callbacks.
        PendingRequest request = sendRequest(1, 1, PayloadBuilder.buildGameCreate(gameId));
        BattleRequest battle = new BattleRequest(4);
        battle.origin = 1;
        battle.gameId = gameId;
        battle.setListener(battleListener);
        requestQueue.addIncoming(battle);
        EventReporter.reportSendGameInvite(gameId);
        return request;
    }

    @Override
    public PendingRequest requestCreate(String gameId, String friendId) {
        String payload = PayloadBuilder.buildGameRoom(gameId, friendId);
        PendingRequest request;
        // buildGameRoom returns null when either id is empty. In that case this falls back to the
        // same command 1 that requestJoin uses, and a type-4 request is queued either way.
        if (!TextUtils.isEmpty(payload)) {
            request = sendRequest(1, 20, payload);
        } else {
            request = sendRequest(1, 1, PayloadBuilder.buildGameCreate(gameId));
        }
        BattleRequest battle = new BattleRequest(4);
        battle.origin = 1;
        battle.gameId = gameId;
        battle.setListener(battleListener);
        requestQueue.addIncoming(battle);
        EventReporter.reportSendGameInvite(gameId);
        return request;
    }

    @Override
    public PendingRequest requestLeave(String gameId, String friendId) {
        String payload = PayloadBuilder.buildGameRoom(gameId, friendId);
        PendingRequest request = null;
        // With an empty gameId or friendId, nothing is sent or queued and null is returned.
        if (!TextUtils.isEmpty(payload)) {
            request = sendRequest(1, 21, payload);
            RoomSnapshot session = getCurrentSession();
            String roomId = null;
            if (session != null) {
                // roomId is set only when friendId is the owner of the current room, and it is
                // then the local player's account id; otherwise it stays null.
                if (Objects.equals(friendId, session.getOwnerId())) {
                    roomId = session.getLocalPlayer().accountId;
                }
            }
            // Ends earlier requests that share this roomId before the new one is queued: sent ones
            // go to state 5, received ones to state 4. Objects.equals treats null as equal to
            // null, so a null roomId ends queued requests whose roomId is null.
            requestQueue.cancelByRoomId(roomId);
            BattleRequest incoming = new BattleRequest(2);
            incoming.origin = 1;
            incoming.roomId = roomId;
            incoming.gameId = gameId;
            incoming.friendId = friendId;
            incoming.setListener(battleListener);
            requestQueue.addIncoming(incoming);
            EventReporter.reportSendGameInvite(gameId);
        }
        return request;
    }

    @Override
    public PendingRequest requestInvite(String gameId, String friendId) {
        String payload = PayloadBuilder.buildGameRoom(gameId, friendId);
        PendingRequest request = null;
        if (!TextUtils.isEmpty(payload)) {
            // Same flow as requestLeave, with command 23.
            request = sendRequest(1, 23, payload);
            RoomSnapshot session = getCurrentSession();
            String roomId = null;
            if (session != null) {
                if (Objects.equals(friendId, session.getOwnerId())) {
                    roomId = session.getLocalPlayer().accountId;
                }
            }
            requestQueue.cancelByRoomId(roomId);
            BattleRequest incoming = new BattleRequest(2);
            incoming.origin = 1;
            incoming.gameId = gameId;
            incoming.friendId = friendId;
            incoming.roomId = roomId;
            incoming.setListener(battleListener);
            requestQueue.addIncoming(incoming);
            EventReporter.reportSendGameInvite(gameId);
        }
        return request;
    }

    @Override
    public PendingRequest requestStart(String gameId, String friendId) {
        // A type-1 request keeps the friendId in its roomId field. RequestQueue matches type 1 by
        // roomId, so later broadcasts and cancelByRoomId find it by the friend's id.
        PendingRequest request = sendRequest(1, 30, PayloadBuilder.buildGameFriend(gameId, friendId));
        BattleRequest battle = new BattleRequest(1);
        battle.origin = 1;
        battle.gameId = gameId;
        battle.roomId = friendId;
        battle.setListener(battleListener);
        requestQueue.addIncoming(battle);
        EventReporter.reportSendGameInvite(gameId);
        return request;
    }

    @Override
    public void reset() {
        // Accepts the newest received request. setState(2) removes it from the queue and notifies
        // listeners before the accept goes out: type 1 sends command 34, and type 2 sends 26 only
        // when both ids are non-empty. Other types only change state.
        BattleRequest request = requestQueue.peekOutgoing();
        if (request != null) {
            int requestType = request.type;
            request.setState(2);
            switch (requestType) {
                case 1:
                    sendGameFriendInvite(request.gameId, request.roomId);
                    break;
                case 2:
                    sendGameRoomAccept(request.gameId, request.friendId);
                    break;
            }
        }
    }

    @Override
    public void start() {
        // Command 25 is sent only when the owner room has both a name and an owner id, but the two
        // broadcasts below run regardless, with null ids when there is no room.
        RoomSnapshot session = BattleManager.get(GameBridge.class).getOwnerRoom();
        String gameId = null;
        String roomId = null;
        if (session != null) {
            gameId = session.getRoomName();
            roomId = session.getOwnerId();
        }
        if (!(TextUtils.isEmpty(roomId) || TextUtils.isEmpty(gameId))) {
            sendRequest(1, 25, PayloadBuilder.buildGameRoomUnchecked(gameId, roomId));
        }
        // RequestQueue reads its third argument as friendId and its fourth as roomId. Type-2
        // requests are therefore matched by their friendId against the owner id; sent ones end in
        // state 3 and received ones in state 5.
        broadcastIncoming(2, gameId, roomId, getCurrentRoomId(), 3);
        broadcastOutgoing(2, gameId, roomId, getCurrentRoomId(), 5);
    }

    @Override
    public void stop() {
        // Declines the newest received request. State 3 removes it, then type 1 sends command 35
        // keyed by roomId and type 2 sends command 28 keyed by friendId.
        BattleRequest request = requestQueue.peekOutgoing();
        if (request != null) {
            request.setState(3);
            switch (request.type) {
                case 1:
                    sendFriendOnly(request.roomId);
                    break;
                case 2:
                    sendRoomCancel(request.friendId);
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Withdraws the newest request this client sent by setting state 5, then sends the cancel
        // for its type: command 5 for type 4, 32 for type 1 when roomId is non-empty, and 37 for
        // type 2 when both ids are non-empty.
        BattleRequest request = requestQueue.peekIncoming();
        if (request != null) {
            int requestType = request.getType();
            request.setState(5);
            switch (requestType) {
                case 4:
                    sendCancelGame(request.gameId);
                    break;
                case 1:
                    sendRejectFriend(request.roomId);
                    break;
                case 2:
                    sendRoomQuit(request.gameId, request.friendId);
                    break;
            }
        }
    }

    public MatchState getCurrentMatch() {
        return currentMatch;
    }

    public BattleRequest getOutgoingRequest() {
        return requestQueue.peekOutgoing();
    }

    public BattleRequest getIncomingRequest() {
        return requestQueue.peekIncoming();
    }

    @Override
    public void addListener(BattleListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(BattleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private String getCurrentRoomId() {
        // Returns the local player's account id from the owner room, or null when there is no
        // room.
        RoomSnapshot session = getCurrentSession();
        String friendId = null;
        if (session != null) {
            friendId = session.getLocalPlayer().accountId;
        }
        return friendId;
    }

    private RoomSnapshot getCurrentSession() {
        return BattleManager.get(GameBridge.class).getOwnerRoom();
    }

    /**
     * Every match message uses message type 1, the same type remoteListener accepts; the
     * PendingRequest from send is returned to the public callers.
     */
    private PendingRequest sendRequest(int msgType, int cmd, String body) {
        MessageBody message = new MessageBody();
        message.msgType = msgType;
        message.code = cmd;
        message.payload = body;
        return remoteClient.send(message);
    }

    private void sendCancelGame(String gameId) {
        sendRequest(1, 5, PayloadBuilder.buildGameId(gameId));
    }

    private void sendRejectFriend(String friendId) {
        if (!TextUtils.isEmpty(friendId)) {
            sendRequest(1, 32, PayloadBuilder.buildFriendId(friendId));
        }
    }

    private void sendRoomQuit(String gameId, String friendId) {
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(friendId)) {
            // buildRoomOnly writes only its second argument, under the key roomId, so the gameId
            // check here only decides whether to send.
            sendRequest(1, 37, PayloadBuilder.buildRoomOnly(gameId, friendId));
        }
    }

    private void sendGameRoomAccept(String gameId, String friendId) {
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(friendId)) {
            sendRequest(1, 26, PayloadBuilder.buildGameRoomUnchecked(gameId, friendId));
        }
    }

    private void sendGameFriendInvite(String gameId, String friendId) {
        sendRequest(1, 34, PayloadBuilder.buildGameFriendRequest(gameId, friendId));
    }

    private void sendRoomCancel(String friendId) {
        sendRequest(1, 28, PayloadBuilder.buildRoomId(friendId));
    }

    private void sendFriendOnly(String roomId) {
        sendRequest(1, 35, PayloadBuilder.buildFriendOnly(roomId));
    }

    /**
     * Codes not listed are logged and otherwise ignored; the full payload goes to the debug log.
     */
    private void dispatchResponse(int cmd, String payload) {
        Logger2.debug("MatchServiceImpl", "RemoteResponse CMD: " + cmd + ", Body: " + payload);
        switch (cmd) {
            case 2:
                handleMatchSuccess(payload);
                break;
            case 22:
                handleRoomJoin(payload);
                break;
            case 29:
                handleInviteCheck(payload);
                break;
            case 27:
                handleCancelInvite(payload);
                break;
            case 24:
                handleInviteJoin(payload);
                break;
            case 33:
                handleOpponentLeft(payload);
                break;
            case 36:
                handleRoomClosed(payload);
                break;
            case 39:
                handleRoomTimeout(payload);
                break;
            case 38:
                handleRoomReady(payload);
                break;
            case 31:
                handleBattleRecorded(payload);
                break;
            case 6:
                handleInviteNotice(payload);
                break;
        }
    }

    private void handleMatchSuccess(String payload) {
        RoomInfo match = MatchJsonParser.parseMatchInfo(payload);
        if (match != null) {
            MatchState state = new MatchState(match);
            state.setStatus(3);
            // When parsing returns null, the previous currentMatch stays in place.
            currentMatch = state;
            notifyMatchSuccess(state);
        }
        // Runs even when parsing fails: each request this client sent gets state 6, and
        // battleListener removes each one from the queue.
        requestQueue.updateIncomingState(6);
    }

    private void handleRoomJoin(String payload) {
        String friendId = MatchJsonParser.parseAccountId(payload);
        // A new request from this sender replaces older ones, so requests whose roomId equals the
        // sender's account id are ended first.
        requestQueue.cancelByRoomId(friendId);
        BattleRequest gameRequest = MatchJsonParser.parseRoomInfo(payload);
        gameRequest.origin = 2;
        gameRequest.setListener(battleListener);
        // Pushed last, so reset, stop and getLocalPlayer act on this request next.
        requestQueue.addOutgoing(gameRequest);
        notifyCommandReceived(22, gameRequest.roomId);
        notifyBattleInvite(gameRequest.gameId, gameRequest.roomId);
    }

    private void handleInviteCheck(String payload) {
        String roomId = MatchJsonParser.parseRoomId(payload);
        String friendId = MatchJsonParser.parseAccountId(payload);
        // Because of RequestQueue's argument order, roomId is compared with each sent type-2
        // request's friendId.
        broadcastIncoming(2, null, roomId, friendId, 3);
        notifyCommandReceived(29, friendId);
    }

    private void handleCancelInvite(String payload) {
        String friendId = MatchJsonParser.parseAccountId(payload);
        String roomId = MatchJsonParser.parseRoomId(payload);
        // Ends the matching type-2 request in both lists with state 5.
        broadcastOutgoing(2, null, roomId, friendId, 5);
        broadcastIncoming(2, null, roomId, friendId, 5);
        notifyCommandReceived(27, friendId);
    }

    private void handleInviteJoin(String payload) {
        // Handled the same way as handleRoomJoin, but reported to listeners with code 24.
        String friendId = MatchJsonParser.parseAccountId(payload);
        requestQueue.cancelByRoomId(friendId);
        BattleRequest request = MatchJsonParser.parseRoomInfo(payload);
        request.origin = 2;
        request.setListener(battleListener);
        requestQueue.addOutgoing(request);
        notifyCommandReceived(24, request.roomId);
        notifyBattleInvite(request.gameId, request.roomId);
    }

    private void handleOpponentLeft(String payload) {
        String friendId = MatchJsonParser.parseFriendId(payload);
        // The fourth argument is RequestQueue's roomId, so a received type-1 request whose roomId
        // equals friendId ends in state 5.
        broadcastOutgoing(1, null, null, friendId, 5);
        notifyCommandReceived(33, friendId);
    }

    /**
     * The parameter holds the raw payload, and the friend id is parsed out of it.
     */
    private void handleRoomClosed(String friendId) {
        String friendIdParse = MatchJsonParser.parseFriendId(friendId);
        broadcastIncoming(1, null, null, friendIdParse, 3);
        notifyCommandReceived(36, friendIdParse);
    }

    private void handleRoomTimeout(String payload) {
        // Parses the id with parseFriendIdFromData, unlike handleRoomClosed, then ends a matching
        // sent type-1 request in state 3.
        String friendId = MatchJsonParser.parseFriendIdFromData(payload);
        broadcastIncoming(1, null, null, friendId, 3);
        notifyCommandReceived(39, friendId);
    }

    private void handleRoomReady(String payload) {
        String friendId = MatchJsonParser.parseAccountId(payload);
        String roomId = MatchJsonParser.parseRoomId(payload);
        // Ends only the received type-2 request, whereas handleCancelInvite ends requests in both
        // lists.
        broadcastOutgoing(2, null, roomId, friendId, 5);
        notifyCommandReceived(38, friendId);
    }

    private void handleBattleRecorded(String payload) {
        String friendId = MatchJsonParser.parseFriendId(payload);
        requestQueue.cancelByRoomId(friendId);
        BattleRequest request = MatchJsonParser.parseFriendResult(payload);
        request.origin = 2;
        request.setListener(battleListener);
        requestQueue.addOutgoing(request);
        String text = request.gameId;
        // Stores a tip and an invite notice in the social messages under the sender's id (roomId),
        // with gameId as the text, before the listener chain sees the invite.
        SocialMessageManager.getInstance().insertStrangerTip(request.roomId, text);
        SocialMessageManager.getInstance().notifyBattleInvited(request.roomId, text);
        notifyBattleInvite(request.gameId, request.roomId);
    }

    private void handleInviteNotice(String payload) {
        String gameId = MatchJsonParser.parseGameId(payload);
        String gameName = MatchJsonParser.parseGameName(payload);
        notifyBattleResult(gameId, gameName);
    }

    private void broadcastOutgoing(int type, String gameId, String roomId, String friendId, int state) {
        requestQueue.notifyOutgoing(type, gameId, roomId, friendId, state);
    }

    private void broadcastIncoming(int type, String gameId, String roomId, String friendId, int state) {
        requestQueue.notifyIncoming(type, gameId, roomId, friendId, state);
    }

    /**
     * Posted to the main thread executor and delivered to every listener through onError, with the
     * command code and the parsed id.
     */
    private void notifyCommandReceived(int cmd, String payload) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BattleListener listener : listeners) {
                        listener.onError(cmd, payload);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread and walks listeners newest first, stopping at the first one that
     * returns true, so a later-registered listener can consume the event.
     */
    private void notifyBattleInvite(String gameId, String roomId) {
        Logger2.debug("MatchServiceImpl", "notifyBattleInvite");
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleListener listener = listeners.get(i);
                if (listener.onJoined(gameId, roomId)) {
                    break;
                }
            }
        }
    }

    /**
     * Uses the same newest-first, stop-on-true order as notifyBattleInvite.
     */
    private void notifyMatchSuccess(MatchState state) {
        Logger2.debug("MatchServiceImpl", "notifyMatchSuccess");
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleListener listener = listeners.get(i);
                if (listener.onMatchFound(state)) {
                    break;
                }
            }
        }
    }

    /**
     * Carries timer ticks: every listener gets onFailed on the main thread, with the tick count as
     * the last argument.
     */
    private void notifyListenersWithState(final int type, final String friendId, final String roomId, final int state) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BattleListener listener : listeners) {
                        listener.onFailed(type, friendId, roomId, state);
                    }
                }
            }
        });
    }

    /**
     * Reports a request leaving the queue, whether by expiry or by a final state, to every
     * listener through onMessage on the main thread.
     */
    private void notifyListenersWithRoom(final int type, final String friendId, final String roomId) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (BattleListener listener : listeners) {
                        listener.onMessage(type, friendId, roomId);
                    }
                }
            }
        });
    }

    private void notifyBattleResult(String gameId, String gameName) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleController.BattleListener listener = listeners.get(i);
                if (listener.onLeft(gameId, gameName)) {
                    break;
                }
            }
        }
    }

    /**
     * Attached to every request this class queues. Each callback passes getOrigin, getName
     * (gameId) and getAvatar (roomId) to the listeners.
     */
    private BattleRequest.BattleListener battleListener = new BattleRequest.BattleListener() {
        @Override
        public void onExpired(BattleRequest req, int state) {
            removeRequest(req);
            notifyListenersWithRoom(req.getOrigin(), req.getName(), req.getAvatar());
        }

        @Override
        public void onTick(BattleRequest req, int tick) {
            notifyListenersWithState(req.getOrigin(), req.getName(), req.getAvatar(), tick);
        }

        @Override
        public void onStateChanged(BattleRequest req, int state) {
            removeRequest(req);
            notifyListenersWithRoom(req.getOrigin(), req.getName(), req.getAvatar());
        }

        private void removeRequest(BattleRequest request) {
            // 移除请求
            requestQueue.removeOutgoing(request);
            // Removed from both lists because the callback does not say which list holds the
            // request; List.remove on an absent element just returns false.
            requestQueue.removeIncoming(request);
        }
    };

    private Subscriber remoteListener = new Subscriber() {

        @Override
        public void onMessage(int code, String data) {
            dispatchResponse(code, data);
        }

        @Override
        public boolean accepts(int messageType, int code) {
            // Only message type 1 reaches dispatchResponse, whatever the code.
            return messageType == 1;
        }
    };
}
