package com.tordelia.pupolar.app.battle.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.battle.remote.ipc.aidl.IBattleCallback;
import com.battle.remote.ipc.aidl.IBattleService;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BattleRemoteService extends Service implements BattleBridge.EventSink {

    private BattleBridge service;
    /**
     * Synchronized because binder threads register and unregister while sendEvent walks the list.
     */
    private List<IBattleCallback> callbacks = Collections.synchronizedList(new ArrayList<IBattleCallback>());

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("BattleRemoteService", "onCreate");
        service = new BattleBridge(this);
        service.setEventListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug("BattleRemoteService", "onDestroy");
        service.unregisterListeners();
    }

    // Forwards remote invocations to the bridge
    private final IBattleService.Stub binder = new IBattleService.Stub() {
        @Override
        public Bundle invoke(String s, Bundle bundle) throws RemoteException {
            // Runs on a binder thread and hands the call straight to BattleBridge.
            return service.invoke(s, bundle);
        }

        // Client callbacks that receive events from this service.

        @Override
        public void registerCallback(IBattleCallback callback) throws RemoteException {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IBattleCallback callback) throws RemoteException {
            callbacks.remove(callback);
        }

    };

    // Sending event to client app
    @Override
    public void sendEvent(String key, Bundle value) {
        // Walks from the end so removing index i skips no entry, and the newest callback is tried
        // first; a callback returning true stops delivery to older ones. The walk holds the list's
        // lock, so a binder thread can't remove an entry between size() and get(i).
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                IBattleCallback next = callbacks.get(i);
                try {
                    if (next.onInvoke(key, value)) {
                         break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger2.error("BattleRemoteService", "onInvoke-->" + key + " exception:" + e.getMessage());
                    // The target callback is invalid,
                    // so remove it from the collection.
                    callbacks.remove(i);
                }
            }
        }
    }


}
