/*
 * Sends each BattleController call through AsyncInvoker as a named action with a Bundle, and
 * passes match events that come back through handleMessage to the registered BattleListeners.
 * Join, create, leave, invite and start requests return the PendingRequest from invokeAsync. The
 * four no-input calls use invokeOneWay, and the two queries read a Parcelable from the reply of
 * invokeAfterConnected. Invited, match-success and broadcast events are offered to listeners at
 * once, newest first, until one returns true. The other three events are posted to the main thread
 * and given to every listener in registration order, always under the list lock.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.Context;
import android.os.Bundle;

import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.PlayerInfo;
import com.tordelia.pupolar.app.battle.match.BattleRequest;
import com.tordelia.pupolar.app.battle.match.MatchState;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MatchService implements BattleController, MessageHandler {

    /**
     * Read on the thread that calls handleMessage and on the main thread, and every access holds
     * this list's lock.
     */
    private final List<BattleController.BattleListener> listeners = new ArrayList<>();
    private AsyncInvoker remoteClient;

    public MatchService(Context context) {
        remoteClient = AsyncInvoker.getInstance(context);
        remoteClient.addListener(this);
        // Registration comes before connect, so this handler is already listed when the connection
        // opens.
        remoteClient.connect();
    }

    @Override
    public PendingRequest requestJoin(String userProfile) {
        Bundle profile = new Bundle();
        profile.putString("gameId", userProfile);
        return remoteClient.invokeAsync("matchRandom", profile);
    }

    @Override
    public PendingRequest requestCreate(String userProfile, String roomId) {
        Bundle profile = new Bundle();
        profile.putString("gameId", userProfile);
        profile.putString("roomId", roomId);
        return remoteClient.invokeAsync("matchRival", profile);
    }

    @Override
    public PendingRequest requestLeave(String userProfile, String roomId) {
        Bundle profile = new Bundle();
        profile.putString("gameId", userProfile);
        profile.putString("roomId", roomId);
        return remoteClient.invokeAsync("matchAgain", profile);
    }

    @Override
    public PendingRequest requestInvite(String userProfile, String roomId) {
        Bundle profile = new Bundle();
        profile.putString("gameId", userProfile);
        profile.putString("roomId", roomId);
        return remoteClient.invokeAsync("matchOtherGame", profile);
    }

    @Override
    public PendingRequest requestStart(String userProfile, String roomId) {
        Bundle profile = new Bundle();
        profile.putString("gameId", userProfile);
        // The second argument goes under userId, not roomId, and BattleBridge reads matchInvite's
        // target from that key.
        profile.putString("userId", roomId);
        return remoteClient.invokeAsync("matchInvite", profile);
    }

    @Override
    public void start() {
        remoteClient.invokeOneWay("leaveRoom", null);
    }

    @Override
    public void stop() {
        remoteClient.invokeOneWay("refuseInvite", null);
    }

    @Override
    public void reset() {
        remoteClient.invokeOneWay("acceptInvite", null);
    }

    @Override
    public void finish() {
        remoteClient.invokeOneWay("cancelMatch", null);
    }

    @Override
    public MatchInfo getState() {
        // getState and getLocalPlayer answer from the getCurrentMatcher and getReceiveInvite
        // actions.
        return fetchCurrentMatcher();
    }

    @Override
    public PlayerInfo getLocalPlayer() {
        return fetchReceiveInvite();
    }

    public MatchState fetchCurrentMatcher() {
        Bundle profile = remoteClient.invokeAfterConnected("getCurrentMatcher", null);
        // The cast expects a MatchState under matcher, which is where BattleBridge puts the match
        // service's current match.
        return (MatchState) BundleUtils.getParcelable(profile, "matcher");
    }

    public BattleRequest fetchReceiveInvite() {
        Bundle profile = remoteClient.invokeAfterConnected("getReceiveInvite", null);
        return (BattleRequest) BundleUtils.getParcelable(profile, "invite");
    }

    @Override
    public void addListener(BattleController.BattleListener outgoinglistener) {
        synchronized (listeners) {
            listeners.add(outgoinglistener);
        }
    }

    @Override
    public void removeListener(BattleController.BattleListener battleListener) {
        synchronized (listeners) {
            listeners.remove(battleListener);
        }
    }

    @Override
    public boolean handleMessage(String action, Bundle context) {
        if (Objects.equals(action, "onBattleInvited")) {
            return handleBattleInvited(context);

        } else if (Objects.equals(action, "onMatchSuccess")) {
            return handleMatchSuccess(context);

        } else if (Objects.equals(action, "onMatchResponse")) {
            handleMatchResponse(context);

        } else if (Objects.equals(action, "onInviteTimer")) {
            handleInviteTimer(context);

        } else if (Objects.equals(action, "onInviteRemove")) {
            handleInviteRemove(context);

        } else if (Objects.equals(action, "onReceiveBroadcast")) {
            handleReceiveBroadcast(context);
        }
        return false;
    }

    /**
     * Runs on the thread that called handleMessage, not the main thread, and holds the list lock
     * while listeners run. Walking from the end gives the most recently added listener the first
     * chance: with listeners [A, B], B is asked first, and if it returns true, A is never called.
     */
    private boolean handleBattleInvited(Bundle context) {
        String userProfile = BundleUtils.getString(context, "gameId");
        String newLevel = BundleUtils.getString(context, "userId");
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleController.BattleListener listener = listeners.get(i);
                if (listener.onJoined(userProfile, newLevel)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleMatchSuccess(Bundle context) {
        // Follows the same newest-first, stop-at-true rule as handleBattleInvited. The matcher
        // Parcelable is cast to MatchState before it is offered.
        MatchState message = (MatchState) BundleUtils.getParcelable(context, "matcher");
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleController.BattleListener listener = listeners.get(i);
                if (listener.onMatchFound(message)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the same newest-first rule, with gameName passed as the second argument of onLeft.
     * The boolean it returns is not passed on by handleMessage.
     */
    private boolean handleReceiveBroadcast(Bundle context) {
        String userProfile = BundleUtils.getString(context, "gameId");
        String newLevel = BundleUtils.getString(context, "gameName");
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                BattleController.BattleListener listener = listeners.get(i);
                if (listener.onLeft(userProfile, newLevel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Values are copied out of the Bundle before posting, so the Runnable uses only those locals.
     * Every listener is called in registration order on the main thread.
     */
    private void handleMatchResponse(Bundle context) {
        int resCode = BundleUtils.getInt(context, "resCode");
        String userProfile = BundleUtils.getString(context, "userId");
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        BattleController.BattleListener l = listeners.get(i);
                        l.onError(resCode, userProfile);
                    }
                }
            }
        });
    }

    private void handleInviteTimer(Bundle context) {
        // direction, gameId, userId and time map onto onFailed's four arguments in that order,
        // matching how BattleBridge wrote them.
        int resCode = BundleUtils.getInt(context, "direction");
        String userProfile = BundleUtils.getString(context, "gameId");
        String newLevel = BundleUtils.getString(context, "userId");
        int roomId = BundleUtils.getInt(context, "time");
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        BattleController.BattleListener l = listeners.get(i);
                        l.onFailed(resCode, userProfile, newLevel, roomId);
                    }
                }
            }
        });
    }

    /**
     * Works like handleInviteTimer without the time value, and is delivered through onMessage.
     */
    private void handleInviteRemove(Bundle context) {
        int resCode = BundleUtils.getInt(context, "direction");
        String userProfile = BundleUtils.getString(context, "gameId");
        String newLevel = BundleUtils.getString(context, "userId");
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        BattleController.BattleListener l = listeners.get(i);
                        l.onMessage(resCode, userProfile, newLevel);
                    }
                }
            }
        });
    }
}
