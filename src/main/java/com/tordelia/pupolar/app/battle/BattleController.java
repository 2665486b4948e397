/*
 * Contract for a battle service typed by its match and player info: start, stop and reset calls,
 * room requests that each return a PendingRequest, access to match state and the local player, and
 * listener registration.
 */
package com.tordelia.pupolar.app.battle;

import com.tordelia.pupolar.app.remote.PendingRequest;

public interface BattleController<T extends MatchInfo, V extends PlayerInfo> {

    void start();

    void stop();

    void reset();

    PendingRequest requestCreate(String gameId, String userName);

    PendingRequest requestJoin(String boxId);

    PendingRequest requestInvite(String roomId, String playerId);

    PendingRequest requestLeave(String roomId, String playerId);

    PendingRequest requestStart(String playerId, String boxId);

    T getState();

    V getLocalPlayer();

    void addListener(BattleListener listener);

    void removeListener(BattleListener listener);

    void finish();


    /**
     * A class rather than an interface, so listeners extend it and override only the events they
     * need; every boolean callback returns false unless overridden.
     */
    class BattleListener {

        public void onError(int code, String reason) {
        }

        public boolean onMatchFound(MatchInfo info) {
            return false;
        }

        public boolean onJoined(String boxId, String player) {
            return false;
        }

        public boolean onLeft(String boxId, String player) {
            return false;
        }

        public void onMessage(int boxId, String player, String message) {
        }

        public void onFailed(int boxId, String player, String message, int type) {
        }
    }
}
