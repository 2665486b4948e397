package com.tordelia.pupolar.app.base;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.stubs.server.StubStatsApi;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/**
 * Test help for the core area: a later run of the app (the privacy page was agreed to before),
 * whose process start runs GameApplication's setup again, and the guest login through the app's
 * own login code.
 */
public final class LaterRun {
    private LaterRun() {
    }

    /**
     * A new process: the start-up singletons that keep the server they found (the config loader,
     * the stats client and its domain router) start empty, as they do when the process restarts.
     */
    public static void newProcess() {
        reset(GlobalConfigLoader.class, "instance");
        reset(com.tordelia.pupolar.analytics.DomainRouter.class, "instance");
        reset(com.tordelia.pupolar.analytics.StatManager.class, "listener");
        // the stats SDK's once-per-process flags
        reset(com.qihoo.sdk.report.StatAgent.class, "activityCallbacksRegistered");
        reset(com.qihoo.sdk.report.StatAgent.class, "initialized");
        reset(com.qihoo.sdk.report.StatAgent.class, "resumed");
    }

    private static void reset(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The privacy page was agreed to on an earlier run; the process starts again. */
    public static GameApplication start() throws InterruptedException {
        return start(true);
    }

    /** As {@link #start()}; without fresh, the singletons of the earlier start stay (same process). */
    public static GameApplication start(boolean fresh) throws InterruptedException {
        if (fresh) {
            newProcess();
        }
        AccountManager.getInstance().setPrivacyPageShown(true);
        GameApplication app = (GameApplication) AppHost.app();
        // the device plays the app's own sounds
        for (java.lang.reflect.Field sound : com.tordelia.pupolar.R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(1000, 0));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        app.onCreate();
        AppHost.settle(200);
        return app;
    }

    /** Waits up to millis for the stand-in's stats endpoint to receive a record of that kind whose data id (or page) is the given one. */
    public static JsonObject statRecord(AppHost host, String kind, String id, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (JsonObject record : StubStatsApi.of(host.server).records(kind)) {
                JsonObject data = record.getAsJsonObject("data");
                if (id == null || data.toString().contains("\"" + id + "\"")) {
                    return data;
                }
            }
            AppHost.settle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
