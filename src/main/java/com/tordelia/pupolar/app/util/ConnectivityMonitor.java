/*
 * Tracks whether the device has a network connection, tells listeners when the type given by
 * NetworkUtil2 changes, and shows a no-network toast at the top while the app is in the
 * foreground. One process-wide instance registers a connectivity broadcast receiver on the
 * application context when first requested. Each broadcast except the sticky one delivered at
 * registration is handled on the disk-IO executor: it compares the new type with the stored one,
 * notifies listeners on that thread and, when offline, queues the toast, which is built on the
 * main thread.
 */
package com.tordelia.pupolar.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 网络的简单变更的监听
 */
public class ConnectivityMonitor {
    private static ConnectivityMonitor instance;
    private Context context;
    /**
     * A concurrent queue, because listeners may be added or removed from any thread while the
     * executor thread iterates; a listener added twice is notified twice.
     */
    private Queue<NetworkTypeListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Starts at 0, so the first handled broadcast with a connection notifies listeners unless
     * checkNetwork already stored that type.
     */
    private int networkType;//0是断网，否则是有网的
    private ConnectivityReceiver receiver;

    private boolean initialBroadcast = true;//初始化发出的第一次广播是不处理的

    private ConnectivityMonitor(Context context) {
        this.context = context.getApplicationContext();
        register();
    }

    public void addListener(NetworkTypeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkTypeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their
     * context.
     */
    public static synchronized ConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor(context);
        }
        return instance;
    }

    public boolean checkNetwork(View view) {
        // Stores the type without notifying listeners, so a later broadcast with the same type
        // will not notify them either; returns true when connected.
        networkType = NetworkUtil2.getNetworkType(context);
        notifyNoNetwork();
        return networkType > 0;
    }

    private void register() {
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context receiverContext, Intent intent) {
            Logger2.debug("ConnectivityUtils", "NetworkConnectChangedReceiver");

            // The sticky broadcast delivered at registration is skipped; the flag is cleared at
            // the first real one, so later broadcasts skip this check.
            if (initialBroadcast && isInitialStickyBroadcast()) {
                //初始化的时候不进行处理,包括显示断网的提示
                return;
            }
            initialBroadcast = false;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Queried on the executor thread; listeners are called on that thread as well.
                    int networkType = NetworkUtil2.getNetworkType(context);
                    if (ConnectivityMonitor.this.networkType != networkType) {
                        ConnectivityMonitor.this.networkType = networkType;

                        for (NetworkTypeListener listener : listeners) {
                            listener.onNetworkChanged(ConnectivityMonitor.this.networkType);
                        }
                    }

                    // The toast is shown for every offline broadcast, even when the type did not
                    // change.
                    if (networkType == 0) {
                        notifyNoNetwork();
                    }
                }
            };
            AppExecutors2.getDiskIoExecutor().execute(task);
        }
    }

    private void notifyNoNetwork() {
        if (networkType > 0) {
            return;
        }

        showNoNetworkToast(context, 0);
    }

    public static void showNoNetworkToast(final Context context, final int msgId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean foreground = ActivityLifecycleTracker.getInstance().isForeground();
                if (!foreground) {
                    return;
                }

                //网络不可用的提示,
                FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.network_unavailable_promt, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                // msgId 0 keeps the layout's own text; notifyNoNetwork always passes 0.
                if (msgId > 0) {
                    textView.setText(msgId);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // Stretches the text to the full screen width so the banner spans the top edge.
                layoutParams.width = AppContext.screenWidth;

                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        };

        AppExecutors2.getMainThreadExecutor().execute(task);
    }

    public interface NetworkTypeListener {
        void onNetworkChanged(int networkType);
    }
}
