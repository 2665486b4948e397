/*
 * Binds to the app's own battle service by action and makes blocking calls on the resulting
 * binder. Each call gets a BinderFuture through connectWith. The future completes at once if a
 * binder is held; otherwise it is queued and one bindService is started. onServiceConnected
 * registers the event callback, stores the binder and completes every queued future. Events pushed
 * back by the service arrive through that callback and are offered to listeners in order until one
 * returns true. A disconnect clears the binder, so the next call binds again.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.battle.remote.ipc.aidl.IBattleCallback;
import com.battle.remote.ipc.aidl.IBattleService;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ServiceConnector {

    private List<MessageHandler> listeners = Collections.synchronizedList(new ArrayList<MessageHandler>());
    private IBattleService remote;
    /**
     * True from a successful bindService until a disconnect. It stops a second bind from starting
     * while one is pending.
     */
    private boolean connecting = false;
    private Context context;
    private static ServiceConnector instance;

    private static String TAG = "ClientConnMgr";

    private ServiceConnector(Context context) {
        this.context = context;
        // setPackage restricts the implicit intent to this app's own package.
        intent = new Intent(SERVICE_ACTION);
        intent.setPackage(this.context.getPackageName());
    }

    public synchronized static ServiceConnector getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceConnector(context);
        }

        return instance;
    }

    public void connect() {
        connectWith(new BinderFuture());
    }

    /**
     * Blocks until the binder is available, then calls it. Returns null if binding failed, the
     * wait was interrupted or the call threw. Throws IllegalStateException on the main thread when
     * not yet connected.
     */
    public Bundle invokeRemote(String method, Bundle args) {
        Logger2.debug(TAG, "invoke method.." + method);
        BinderFuture future = new BinderFuture();
        connectWith(future);
        IBattleService binder = future.awaitBinder();
        if (binder != null) {
            try {
                return binder.invoke(method, args);

            } catch (DeadObjectException e) {
                Logger2.error(TAG, "invoke DeadObjectException");
                e.printStackTrace();

            } catch (RemoteException e) {
                Logger2.error(TAG, "invoke RemoteException");
                e.printStackTrace();

            } catch (NullPointerException e){
                Logger2.error(TAG, "invoke NullPointerException");
                e.printStackTrace();

            } catch (Exception e){
                Logger2.error(TAG, "invoke Exception");
                e.printStackTrace();

            }
        }

        return null;
    }

    /**
     * Never binds and never waits: it uses whatever binder is held at this moment, or returns null
     * if there is none.
     */
    public Bundle invokeRemoteConnected(String method, Bundle args) {
        Logger2.debug(TAG, "invokeAfterConn method.." + method);
        IBattleService binder = this.remote;
        if (binder == null) {
            Logger2.error(TAG, "invokeAny..interface is null");
            return null;
        }

        try {
            return binder.invoke(method, args);
        } catch (DeadObjectException e) {
            Logger2.error(TAG, "invokeAny DeadObjectException");
        } catch (RemoteException e) {
            Logger2.error(TAG, "invokeAny RemoteException");
            e.printStackTrace();
        }

        return null;

    }
    public void addListener(MessageHandler listener) {
        listeners.add(listener);
    }

    /**
     * A failed bindService fails only this future and leaves connecting false, so a later call
     * tries again.
     */
    private void connectWith(BinderFuture future) {
        synchronized (this) {
            if (remote != null) {
                future.complete(remote);
            } else {

                pendingCalls.add(future);
                if (!connecting) {
                    Logger2.debug(TAG, "connect..");
                    if (context.bindService(this.intent, connection, Context.BIND_AUTO_CREATE)) {
                        connecting = true;
                    } else {
                        future.setException(new IllegalStateException("there is not exist this service.."));
                        pendingCalls.remove(future);
                    }
                }
            }
        }
    }


    private static String SERVICE_ACTION = "com.tordelia.pupolar.BattleRemoteService";
    private List<BinderFuture> pendingCalls = new ArrayList<>();

    /**
     * These callbacks are delivered on the main thread. That is why awaitBinder refuses to block
     * there: the connection could never arrive.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Logger2.debug(TAG, "onServiceConnected");
            IBattleService aidl = IBattleService.Stub.asInterface(binder);
            onConnected(aidl);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            onDisconnected();
        }

    };
    private Intent intent;

    /**
     * Clears the binder and the connecting flag so the next connectWith calls bindService again.
     */
    private synchronized void onDisconnected() {
        connecting = false;
        remote = null;
    }

    /**
     * Registers the event callback before the binder is published, and outside the lock so that
     * remote call holds no monitor. A failed registration is only printed, and the binder is still
     * published.
     */
    private void onConnected(IBattleService aidl) {
        try {
            aidl.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        synchronized (this) {
            this.remote = aidl;
            for (BinderFuture next : pendingCalls) {
                next.complete(aidl);
            }
            pendingCalls.clear();
        }

    }

    /**
     * Runs on a binder thread. Its boolean answer goes back to BattleRemoteService.sendEvent,
     * where true stops delivery to other callbacks.
     */
    private IBattleCallback callback = new IBattleCallback.Stub() {
        @Override
        public boolean onInvoke(String s, Bundle bundle) {
            return dispatchCallback(s, bundle);
        }
    };

    /**
     * The copy taken under the lock lets handlers be added during dispatch without a
     * ConcurrentModificationException. The first handler returning true wins.
     */
    private boolean dispatchCallback(String s, Bundle bundle) {
        List<MessageHandler> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (MessageHandler next : snapshot) {
            if (next.handleMessage(s, bundle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the main looper is refused. Threads with no looper, or with another looper, pass.
     */
    private static void checkNotMainThread(){
        Looper current = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (current != null && current == mainLooper) {
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

    /**
     * Used only as a one-shot settable latch. The Callable never runs; the value arrives through
     * complete or setException.
     */
    private class BinderFuture extends FutureTask<IBattleService> {

        public BinderFuture(){
            super(new Callable<IBattleService>() {
                @Override
                public IBattleService call() throws Exception {
                    return execute();
                }

                IBattleService execute(){
                    throw new IllegalArgumentException("do not call execute");
                }
            });
        }
        /**
         * Skips the main-thread check when already done, since get() then returns without
         * blocking. An ExecutionException from a failed bind and an interrupt both yield null.
         */
        public IBattleService awaitBinder(){
            if (!isDone()) {
                checkNotMainThread();
            }

            try {
                return get();

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void complete(IBattleService interface2){
            super.set(interface2);
        }

        /**
         * Routes set through complete, which calls FutureTask.set, so both names store the binder.
         */
        @Override
        public void set(IBattleService value) {
            complete(value);
        }

        @Override
        public void setException(Throwable cause) {
            super.setException(cause);
        }
    }
}
