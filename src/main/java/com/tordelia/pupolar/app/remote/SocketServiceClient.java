/*
 * Connects this process to a socket service in another package through Android Messenger: one
 * shared client binds by intent action and package, sends numbered requests, and receives replies
 * on its own Messenger. Work that needs the service is queued as Runnables until
 * onServiceConnected registers the reply Messenger and drains the queue, and it is dropped if
 * binding failed. Incoming what-25 messages go to every MessageListener, while what-26 replies are
 * matched by msgid to the PendingResponse that sendMessage returned. Losing the service clears all
 * queued work and every waiting request.
 */
package com.tordelia.pupolar.app.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketServiceClient {

    private static volatile SocketServiceClient instance;

    private final String TAG = "SocketServiceClient";

    /**
     * dispatchPush iterates this list under the list's own lock, because synchronizedList guards
     * single calls such as add but not iteration.
     */
    private List<MessageListener> listeners = Collections.synchronizedList(new ArrayList<MessageListener>());

    private final static String ACTION = "com.tordelia.pupolar.ACTION_SOCKET";
    private final static String PACKAGE="com.android.tordelia.gmbox";


    /**
     * Becomes STATE_CONNECTED only in onServiceConnected and returns to STATE_IDLER only in
     * onServiceLost.
     */
    private int state = STATE_IDLER;
    private static final int STATE_IDLER = 0;
    private static final int STATE_CONNECTED = 1;
    private final Object stateLock = new Object();
    /**
     * True once bindService succeeds; runWhenBound queues work only while this is true and
     * silently drops it otherwise.
     */
    private boolean bound = false;
    /**
     * Tasks waiting for onServiceConnected; every read and write of this queue happens under
     * stateLock.
     */
    private Queue<Runnable> pendingTasks = new ArrayDeque<Runnable>();

    private Messenger serviceMessenger = null;
    private ServiceConnection serviceConnection = new BindingConnection();
    /**
     * Sent to the service in the what-20 message so replies reach IncomingHandler. That handler
     * uses Handler's no-argument constructor, which binds to the Looper of the thread running this
     * initializer, so the first getInstance call must come from a thread that has a Looper.
     */
    final Messenger replyMessenger = new Messenger(new IncomingHandler());
    /**
     * Suffix for each msgid, starting at 100: with pid 4321 the ids run Pid-4321-100,
     * Pid-4321-101, and so on.
     */
    private AtomicInteger msgCounter = new AtomicInteger(100);
    /**
     * Maps msgid to the handle returned by sendMessage. An entry is removed when a what-26 reply
     * carries the same msgid, when its send is dropped, or when the service is lost.
     */
    private Map<String, PendingResponse> pendingRequests = new ConcurrentHashMap<String, PendingResponse>();

    private Context appContext;
    private String msgIdPrefix;

    private SocketServiceClient(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to the
        // caller's Activity or Service.
        appContext = context.getApplicationContext();
        msgIdPrefix = "Pid-" + android.os.Process.myPid() + "-";
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static synchronized SocketServiceClient getInstance(Context context) {//延迟加载 需要多线程同步处理，否则大并发情况下可能会创建多个
        if (null == instance) {
            instance = new SocketServiceClient(context);
        }
        return instance;
    }


    public interface MessageListener {
        void onMessage(String data);
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Binds if needed, then sends what 22 once the service connects, or right away if it already
     * has.
     */
    public void connect() {
        Logger2.debug(TAG, "doConnect");
        bindService();
        runWhenBound(new Runnable() {
            public void run() {
                sendConnectMessage();
            }
        });
    }

    public void disconnect() {
        Logger2.debug(TAG, "doDisConnect");
        bindService();
        runWhenBound(new Runnable() {
            public void run() {
                sendDisconnectMessage();
            }
        });
    }

    /**
     * Returns at once, and the reply arrives later through the handle's callback. The handle is
     * registered under its msgid before the send is queued, so a what-26 reply cannot arrive
     * before its entry exists.
     */
    public PendingRequest sendMessage(String message) {
        Logger2.debug(TAG, "send: " + message);
        this.bindService();
        final Bundle bundle = new Bundle();
        bundle.putString("send_data", message);
        String msgid = this.msgIdPrefix + this.msgCounter.getAndIncrement();
        bundle.putString("msgid", msgid);

        PendingResponse pdr = new PendingResponse();
        pendingRequests.put(msgid, pdr);
        runWhenBound(new Runnable() {
            public void run() {
                sendRequest(bundle);
            }
        });
        if (!bound) {
            // the bind failed and runWhenBound dropped the send, so no reply will come for it
            pendingRequests.remove(msgid);
        }
        return pdr;
    }

    private void sendConnectMessage() {
        final Bundle bundle = new Bundle();
        String msgid = this.msgIdPrefix + this.msgCounter.getAndIncrement();
        bundle.putString("msgid", msgid);

        // 22: connect request
        Message msg = Message.obtain(null, 22, null);
        try {
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendDisconnectMessage() {
        final Bundle bundle = new Bundle();
        String msgid = this.msgIdPrefix + this.msgCounter.getAndIncrement();
        bundle.putString("msgid", msgid);

        // 23: disconnect request
        Message msg = Message.obtain(null, 23, null);
        try {
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only through runWhenBound, after onServiceConnected has set serviceMessenger.
     */
    private void sendRequest(Bundle bundle) {
        // 24: send data request
        Message msg = Message.obtain(null, 24, bundle);
        try {
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener gets the bundle's data string, in the order listeners were added, on the
     * handler's thread, so a slow listener delays the rest.
     */
    private void dispatchPush(Bundle bundle) {
        String data = bundle.getString("data");
        synchronized (listeners) {
            for (MessageListener listener : listeners) {
                listener.onMessage(data);
            }
        }
    }

    /**
     * The reply must carry a msgid, because ConcurrentHashMap rejects a null key. A msgid with no
     * entry (already answered, dropped or cleared) is ignored, and an entry is removed after its
     * first reply, so a repeated reply does nothing.
     */
    private void dispatchResponse(Bundle bundle){
        String msgid = bundle.getString("msgid");
        String data = bundle.getString("data");
        PendingResponse pr = pendingRequests.get(msgid);
        if (pr != null) {
            pr.deliver(data);
        }
        pendingRequests.remove(msgid);
    }

    /**
     * The obj is cast to Bundle before the switch, so every message must carry a Bundle or null
     * there; codes other than 25 and 26 fall through to Handler's default.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            switch (msg.what) {
                case 25:
                    dispatchPush(bundle);
                    break;
                case 26:
                    dispatchResponse(bundle);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Covers the race between the reply and setCallback: whichever comes second calls
     * callback.onMessage. Both methods share one monitor, so the reply is neither lost nor passed
     * twice, and the callback runs while that monitor is held.
     */
    private static class PendingResponse implements PendingRequest {
        private MessageCallback callback;
        private String pendingData;

        public synchronized void deliver(String data) {
            if (callback != null) {
                callback.onMessage(data);
            } else {
                pendingData = data;
            }
        }

        @Override
        public synchronized void setCallback(MessageCallback callback) {
            this.callback = callback;
            if (pendingData != null) {
                callback.onMessage(pendingData);
                pendingData = null;
            }
        }
    }

    private class BindingConnection implements ServiceConnection {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger2.debug(TAG, "onServiceConnected");
            serviceMessenger = new Messenger(service);

            // send mine messenger to target handler
            try {
                // The what-20 registration goes out before the queued tasks run below, so the
                // service already has replyTo when the first queued request reaches it.
                Message msg = Message.obtain(null, 20);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The state change and the drain happen under stateLock, the same lock runWhenBound
            // takes before queueing, so no task can be queued after the drain and then never run.
            // Tasks run on this callback's thread while the lock is held.
            synchronized (stateLock) {
                state = STATE_CONNECTED;
                while (!pendingTasks.isEmpty()) {
                    Runnable task = pendingTasks.poll();
                    if (task != null) {
                        task.run();
                    }
                }
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Logger2.error(TAG, "onServiceDisconnected onExit");
            onServiceLost();
        }
    };

    /**
     * Three cases: when connected, the task runs now on the caller's thread; when bound but not
     * yet connected, it is queued; when not bound because the bind failed, it is dropped. The
     * second state check under the lock catches a connection that completes between the first
     * check and taking the lock.
     */
    private void runWhenBound(final Runnable task) {
        if (state == STATE_CONNECTED) {
            task.run();
        } else if (bound) {
            synchronized (stateLock) {
                if (state == STATE_CONNECTED) {
                    task.run();
                } else {
                    pendingTasks.offer(new Runnable() {
                        public void run() {
                            task.run();
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds only when not already bound; a failed bind leaves bound false, so the next public call
     * tries again.
     */
    private void bindService() {
        if (!bound) {
            Intent i = new Intent();
            i.setAction(ACTION);
            i.setPackage(PACKAGE);
            if (appContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE)) {
                bound = true;
            } else {
                Logger2.error(TAG, "Bind Service failed!");
            }
        }
        Logger2.error(TAG, "Bind Service mIsBound: " + bound);
    }

    /**
     * Clears queued tasks and the requests waiting for a reply, which the lost service no longer
     * sends. The next public call binds again.
     */
    private void onServiceLost() {
        serviceMessenger = null;
        bound = false;
        state = STATE_IDLER;

        synchronized (stateLock) {
            pendingTasks.clear();
        }
        pendingRequests.clear();
    }

}
