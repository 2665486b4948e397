/*
 * Implements the chat side of BattleSession by sending named actions with a Bundle through
 * AsyncInvoker and reading the reply Bundle. As a MessageHandler it also receives onConnectChange
 * events from the same invoker. Queries go through invokeAfterConnected and take their answer from
 * the returned Bundle, while setState and disconnect use invokeOneWay and read nothing back.
 * Incoming connection changes are posted to the main thread and handed to the registered
 * SessionListeners.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.Context;
import android.os.Bundle;

import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatService implements BattleSession, MessageHandler {

    /**
     * Every access locks the list itself: add, remove and the main-thread notify loop.
     */
    private final List<BattleSession.SessionListener> listeners = new ArrayList<>();
    private AsyncInvoker remoteClient;

    public ChatService(Context context) {
        // Registering this object lets onConnectChange reach handleMessage. Unlike MatchService,
        // no connect call is made here.
        remoteClient = AsyncInvoker.getInstance(context);
        remoteClient.addListener(this);
    }

    @Override
    public boolean isReady() {
        Bundle profile = new Bundle();
        // The request Bundle is empty, and only the reply's enable flag is used.
        profile = remoteClient.invokeAfterConnected("isRtcEnable", profile);
        return BundleUtils.getBoolean(profile, "enable");
    }

    @Override
    public int getPlayerCount() {
        Bundle profile = new Bundle();
        profile = remoteClient.invokeAfterConnected("getPrefsState", profile);
        return BundleUtils.getInt(profile, "prefsState");
    }

    @Override
    public void setState(int state) {
        Bundle profile = new Bundle();
        profile.putInt("prefsState", state);
        remoteClient.invokeOneWay("setPrefsState", profile);
    }

    @Override
    public void disconnect() {
        remoteClient.invokeOneWay("createRtcEngine", null);
    }

    @Override
    public PlayerSeat getSelf() {
        Bundle profile = remoteClient.invokeAfterConnected("getChat", null);
        return (PlayerSeat) BundleUtils.getParcelable(profile, "chat");
    }

    @Override
    public void addListener(BattleSession.SessionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(BattleSession.SessionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public int compare(String userProfile, String roomId) {
        // userProfile and roomId travel as target and self, and the int answer comes back under
        // ret_code.
        Bundle profile1 = new Bundle();
        profile1.putString("target", userProfile);
        profile1.putString("self", roomId);
        profile1 = remoteClient.invokeAfterConnected("joinChat", profile1);
        return BundleUtils.getInt(profile1, "ret_code");
    }

    @Override
    public int getTimeLeft() {
        Bundle profile = remoteClient.invokeAfterConnected("leaveChat", null);
        return BundleUtils.getInt(profile, "ret_code");
    }

    @Override
    public int getRound() {
        Bundle profile = remoteClient.invokeAfterConnected("quitChat", null);
        return BundleUtils.getInt(profile, "ret_code");
    }

    @Override
    public boolean handleMessage(String action, Bundle context) {
        // Only onConnectChange is acted on, and false is returned for every event, including this
        // one.
        if ("onConnectChange".equals(action)) {
            boolean isLocal = BundleUtils.getBoolean(context, "isSelf");
            int preference = BundleUtils.getInt(context, "status");
            String gameId = BundleUtils.getString(context, "userId");
            notifyConnectChange(isLocal, preference, gameId);
        }
        return false;
    }

    /**
     * Listeners are called on the main thread while the list lock is held. The loop walks a copy
     * of the list, so a listener may add or remove a session listener inside onStateChanged.
     */
    private void notifyConnectChange(final boolean isLocal, final int preference, final String gameId) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (SessionListener l : new ArrayList<>(listeners)) {
                        // String.valueOf turns a null gameId into the text "null", so
                        // onStateChanged never receives null for the member.
                        l.onStateChanged(isLocal, preference, String.valueOf(gameId));
                    }
                }
            }
        });
    }
}
