package com.tordelia.pupolar.app.game.gameweb;

import com.tordelia.pupolar.AppHost;

/**
 * Test help for the game runtime and battle tests: a fresh process's singletons, the guest login
 * the privacy page runs, a main looper whose clock moves with real time, and waits.
 */
public class PlayHost {
    private PlayHost() {
    }

    /**
     * A test runs in the same JVM as the ones before it, while the app's per-process singletons
     * (service clients, download state, socket dispatcher) would still hold the previous run's
     * application and bindings; a new process starts without them. Call it before the host binds
     * the services, which take these singletons when they are created.
     */
    public static void reset() throws Exception {
        String[][] singletons = {
                {"com.tordelia.pupolar.app.game.download.DownloadDetector", "instance"},
                {"com.tordelia.pupolar.app.game.download.DownloadManager", "instance"},
                {"com.tordelia.pupolar.app.game.download.DownloadStateManager", "instance"},
                {"com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster", "instance"},
                {"com.tordelia.pupolar.app.game.download.DownloadServiceClient", "instance"},
                {"com.tordelia.pupolar.app.game.battle.AvatarDrawables", "instance"},
                {"com.tordelia.pupolar.app.game.battle.EmojiManager", "instance"},
                {"com.tordelia.pupolar.app.battle.ServiceRegistry", "instance"},
                {"com.tordelia.pupolar.app.battle.BattleManager", "registry"},
                {"com.tordelia.pupolar.app.battle.service.ServiceConnector", "instance"},
                {"com.tordelia.pupolar.app.battle.service.AsyncInvoker", "instance"},
                {"com.tordelia.pupolar.app.remote.SocketDispatcher", "instance"},
                {"com.tordelia.pupolar.app.remote.SocketServiceClient", "instance"},
                {"com.tordelia.pupolar.app.im.ServiceLocator", "INSTANCE"},
        };
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps each authority's roots (the previous run's data folders)
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // what the main process start (MainProcessStarter) does for the download detector
        com.tordelia.pupolar.app.game.download.DownloadDetector.getInstance(AppHost.app()).start().loadAsync();
        // and what the application's start does for the IM services
        com.tordelia.pupolar.app.im.IMManager.init(AppHost.app());
    }

    /**
     * Runs the main looper for about the given time with its clock moving on as real time does,
     * so the app's delayed posts (loading delays, animations, timeouts) come due.
     */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Polls until the check holds or the time is up, running the main looper meanwhile. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            run(50);
            if (check.call()) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The WebView placed in the container once it has loaded a page, or null. */
    public static android.webkit.WebView waitForWebView(final android.view.ViewGroup container, long millis) throws Exception {
        waitFor(() -> container.getChildCount() > 0 && container.getChildAt(0) instanceof android.webkit.WebView
                && org.robolectric.Shadows.shadowOf((android.webkit.WebView) container.getChildAt(0)).getLastLoadedUrl() != null, millis);
        return container.getChildCount() > 0 && container.getChildAt(0) instanceof android.webkit.WebView
                ? (android.webkit.WebView) container.getChildAt(0) : null;
    }

    /** Starts the ad SDK and logs in as a guest as the privacy page's "sure" does, then loads the game lists as the main screen does. */
    public static void login() throws Exception {
        com.tordelia.pupolar.ad.AdManager.getInstance(AppHost.app()).init(AppHost.app());
        int result = AppHost.guestLogin();
        if (result != 1) {
            throw new IllegalStateException("guest login: " + result);
        }
        com.tordelia.pupolar.app.model.repository.GamesRepository.getInstance(AppHost.app()).loadRemoteGames();
        AppHost.settle(500);
    }

    /** The texts of the shown text views under root. */
    public static java.util.List<String> texts(android.view.View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(android.view.View view, java.util.List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.add(String.valueOf(((android.widget.TextView) view).getText()));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
