/*
 * Runs calls to the battle service away from the caller's thread and matches their asynchronous
 * replies back to callers. One instance owns a background HandlerThread. connect, invokeAsync and
 * invokeOneWay post work to that thread, where ServiceConnector can block for the binder.
 * invokeAsync tags each request with an invoke_id and parks a PendingResult under it. When an
 * onResultInvokeFuture message with that id arrives, handleMessage completes the entry and drops
 * it. Every other incoming message is relayed to the listeners added here.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.tordelia.pupolar.app.remote.MessageCallback;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.util.BundleUtils;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncInvoker implements MessageHandler {

    public Handler handler;
    private ServiceConnector connector;
    private int invokeCounter;
    private static AsyncInvoker instance;
    private int pid;
    /**
     * Keyed by invoke_id. Entries are added on the caller's thread and removed on the binder
     * callback thread, which is why the map is concurrent.
     */
    private Map<String, PendingResult> pendingResults = new ConcurrentHashMap<>();
    private final List<MessageHandler> listeners = new ArrayList<>();

    private AsyncInvoker(Context context) {
        HandlerThread handlerThread = new HandlerThread("async_invoker_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        connector = ServiceConnector.getInstance(context);
        connector.addListener(this);
        pid = android.os.Process.myPid();
    }

    /**
     * Created lazily under the class lock. Only the Context from the first call reaches
     * ServiceConnector; later arguments are ignored.
     */
    public synchronized static AsyncInvoker getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncInvoker(context);
        }

        return instance;
    }


    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connector.connect();
            }
        });
    }

    public void addListener(MessageHandler listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Writes invoke_id into the given Bundle, so one Bundle should not be reused across calls. The
     * pending entry is registered before the post, so a reply always finds it.
     */
    public PendingRequest invokeAsync(final String method, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }

        final String invokeId = nextInvokeId();
        PendingResult pendingResult = new PendingResult();
        pendingResults.put(invokeId, pendingResult);
        args.putString("invoke_id", invokeId);
        final Bundle sendArgs = args;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connector.invokeRemote(method, sendArgs);
            }
        });

        return pendingResult;
    }

    public void invokeOneWay(final String method, final Bundle args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connector.invokeRemote(method, args);
            }

        });
    }

    public Bundle invokeAfterConnected(String method, Bundle args) {
        return connector.invokeRemoteConnected(method, args);
    }

    /**
     * Blocks the current thread until the service is bound. On the main thread, before the binder
     * is ready, ServiceConnector throws IllegalStateException.
     */
    public Bundle invokeSync(String method, Bundle args) {
        return connector.invokeRemote(method, args);
    }

    /**
     * Synchronized so concurrent callers never share a counter value. With pid 1234, the third
     * call yields invoke_1234_3.
     */
    private synchronized String nextInvokeId() {
        return "invoke_" + pid + "_" + (++invokeCounter);
    }


    @Override
    public boolean handleMessage(String type, Bundle message) {
        Logger2.debug("AsyncInvoker", "onInvoke: " + type);

        // Returns false even after completing a result, so ServiceConnector keeps offering the
        // message to its later listeners.
        if (Objects.equals(type, "onResultInvokeFuture")) {
            String resultId = BundleUtils.getString(message, "invoke_id");
            String resultData = BundleUtils.getString(message, "invoke_result");

            PendingResult pending = pendingResults.get(resultId);
            if (pending != null) {
                pending.complete(resultData);
                pendingResults.remove(resultId);
            }

        } else {
            // Copying under the lock lets listeners be added while the snapshot is walked. The
            // first listener returning true ends the search.
            List<MessageHandler> snapshot;
            synchronized (listeners) {
                snapshot = new ArrayList<>(listeners);
            }
            for (MessageHandler listener : snapshot) {
                if (listener.handleMessage(type, message)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles either order. A result that arrives before setCallback is stored and handed over on
     * registration. A callback registered first is called on completion and then released.
     */
    private static class PendingResult implements PendingRequest {

        private String result;
        private MessageCallback listener;

        @Override
        public synchronized void setCallback(MessageCallback callback) {
            if (result != null) {
                callback.onMessage(result);
            } else {
                listener = callback;
            }
        }

        public synchronized void complete(String text) {
            if (listener != null) {
                listener.onMessage(text);
                listener = null;
            } else {
                result = text;
            }
        }
    }
}
