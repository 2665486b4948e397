/*
 * Adapts the StatListener calls to a reporting SDK whose server URLs must be set before it starts.
 * setConfig starts DomainRouter.fetchDomains, and the callback posts startSdk to the main thread.
 * startSdk configures and initialises the SDK, sets ready and drains a queue of earlier calls.
 * Until then, initApplication, resumeSession, pauseSession and onEvent wrap their work in
 * Runnables and queue it, so those calls are replayed in arrival order once the SDK is up. After
 * that they go straight to StatAgent.
 */
package com.tordelia.pupolar.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.a.a_2;
import com.qihoo.sdk.report.d_2;
import com.qihoo.sdk.report.SdkConfig;
import com.qihoo.sdk.report.StatAgent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

public class QihooStatClient implements StatListener {
    final String tag = "QihooStatService";
    private Context context;
    /**
     * volatile so the unlocked checks see the value startSdk sets on the main thread; nothing sets
     * it back to false.
     */
    private volatile boolean ready = false;
    /**
     * Moves the DomainRouter callback off its worker thread before the SDK is touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by its own monitor; enqueue fills it and startSdk drains it.
     */
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private StatConfig config;

    /**
     * StatManager creates this with the application context, which is kept for the SDK start and
     * for event reporting.
     */
    QihooStatClient(Context context) {
        this.context = context;
        Log.i(tag, "viso m2 = " + StatAgent.getUniqueId(this.context));
    }

    @Override
    public void setConfig(StatConfig config) {
        // config must be stored before the lookup finishes, because startSdk reads config.channel
        // through getChannel; each call starts another lookup and another startSdk.
        this.config = config;
        String QIHOO_APP_KEY = "YOUR_QIHOO_APP_KEY";
        fetchDomainsAndStart(context, QIHOO_APP_KEY);
    }

    @Override
    public void initApplication(Application application) {
        // This check is only a fast path; enqueue checks again under the lock, so a call racing
        // with startSdk is either queued before the drain or run directly.
        if (ready) {
            StatAgent.registerActivityCallbacks(application);
        } else {
            enqueue(new Runnable() {
                @Override
                public void run() {

                    StatAgent.registerActivityCallbacks(application);
                }
            });
        }
    }

    @Override
    public void resumeSession(Context context) {
        if (ready) {
            StatAgent.onResume(context);
        } else {
            enqueue(new Runnable() {
                @Override
                public void run() {

                    StatAgent.onResume(context);
                }
            });
        }
    }

    @Override
    public void pauseSession(Context context) {
        if (ready) {
            StatAgent.onPause(context);
        } else {
            enqueue(new Runnable() {
                @Override
                public void run() {

                    StatAgent.onPause(context);
                }
            });
        }
    }

    @Override
    public void onEvent(String eventId, Bundle bundle) {
        if (ready) {
            sendEvent(eventId, bundle);
        } else {
            enqueue(new Runnable() {
                @Override
                public void run() {

                    sendEvent(eventId, bundle);
                }
            });
        }
    }


    private void sendEvent(String eventId, Bundle bundle) {
        // Null bundles become empty, and each value is turned into a string with String.valueOf,
        // with null kept as null; for example {count: 3, ok: true} becomes {count: "3", ok:
        // "true"}.
        HashMap hashMap = new HashMap();
        if (bundle == null) bundle = new Bundle();
        for (String key : bundle.keySet()) {
            hashMap.put(key, bundle.get(key) == null ? null : String.valueOf(bundle.get(key)));
        }
        Log.d(tag, "onEvent: " + ready + ", id: " + eventId + ", " + hashMap);
        StatAgent.reportEventMap(context, eventId, hashMap);
    }

    /**
     * Queues a task to run once the SDK has been started.
     */
    private void enqueue(Runnable r) {
        // The re-check and the offer share the lock with startSdk's drain, so no task can be
        // queued after the drain has finished.
        synchronized (pendingTasks) {
            if (!ready) {
                pendingTasks.offer(r);
                return;
            }
        }
        // Reached only when ready is already true; runs on the caller's thread, outside the lock.
        r.run();
    }

    /**
     * async call to load domains, then run startSdk on main thread.
     */
    public void fetchDomainsAndStart(final Context context, final String appKey) {
        // The callback runs on DomainRouter's worker thread, hence the post to the main thread
        // before any SDK call.
        DomainRouter.getInstance().fetchDomains(context, new DomainRouter.DomainCallback() {
            @Override
            public void onDomainsReady(final String serverUrl, final String encryptUrl, final String configUrl) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(tag, serverUrl + "--" + encryptUrl + "--" + configUrl);
                        startSdk(context, appKey, serverUrl, encryptUrl, configUrl);
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread; runs the queued tasks once the SDK is set up.
     */
    private void startSdk(Context context, String appKey, String serverUrl, String encryptUrl, String configUrl) {
        // The looked-up servers are where the SDK sends its records.
        SdkConfig.setServerUrls(serverUrl, encryptUrl, configUrl);
        d_2.b("SysQS");
        a_2.a(appKey, "SysQS", 0, false);
        d_2.a(context, appKey);
        StatAgent.setChannel(context, getChannel());

        d_2.a(context, 212351L);
        d_2.a(true);


        // init comes after the URLs, key and channel are set, and the queued tasks run only after
        // all of this setup.
        StatAgent.init(context);
        StatAgent.registerCrashHandler(context);
        StatAgent.setLoggingEnabled(false);
        StatAgent.initSurvivalFeedback(context);

        // ready is set under the same lock enqueue uses, and queued tasks run while holding it, so
        // they run on the main thread in the order they were queued.
        synchronized (pendingTasks) {
            ready = true;
            while (!pendingTasks.isEmpty()) {
                Runnable r = pendingTasks.poll();
                if (r != null) {
                    r.run();
                }
            }
        }
    }

    private String getChannel() {
        // Example: config.channel "store1" wins; with no config or an empty channel the device's
        // ro.vendor.channel.number is used, or "" if that read returns null.
        if (config != null && !TextUtils.isEmpty(config.channel)) {
            return config.channel;
        }
        String phoneChannal = readSystemProperty("ro.vendor.channel.number");
        if (null == phoneChannal) {
            phoneChannal = "";
        }
        return phoneChannal;
    }

    private static String readSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Uses the two-argument get(key, def) with "" as the default; any reflection failure
            // also yields "".
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
