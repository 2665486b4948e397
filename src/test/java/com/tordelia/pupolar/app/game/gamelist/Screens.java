package com.tordelia.pupolar.app.game.gamelist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gameweb.record.RecordRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Test help for the game lists: the main screen after the first-run guest login (as the user
 * reaches it), games the guest has played (the app's own game-ready record), and the texts shown.
 */
public final class Screens {
    private Screens() {
    }

    /** The main screen after agreeing to the privacy page (guest login against the stand-in). */
    public static GameMainActivity main(AppHost host) throws Exception {
        return (GameMainActivity) host.firstStart();
    }

    /**
     * Robolectric keeps static fields between the tests of one run, where the app would start in a
     * new process. The singletons the game lists work through (local broadcasts, game repository,
     * downloads) are started anew when they still hold an earlier test's application (its
     * database, its receivers, its bound download service, its download queue); those this test
     * made are kept. Call it before the test's AppHost binds the app's services.
     */
    public static void freshProcess() throws Exception {
        // the local broadcasts first: the singletons below are stale when they hold the old ones
        reset(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        reset(com.tordelia.pupolar.app.model.repository.GamesRepository.class, "instance");
        reset(com.tordelia.pupolar.app.game.download.DownloadDetector.class, "instance");
        reset(com.tordelia.pupolar.app.game.download.DownloadServiceClient.class, "instance");
        reset(com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster.class, "instance");
        reset(com.tordelia.pupolar.app.game.download.DownloadManager.class, "instance");
        // the socket client the main screen's start connects through
        reset(com.tordelia.pupolar.app.remote.SocketServiceClient.class, "instance");
        // FileProvider keeps each authority's roots from the first test's files dir: a later test's
        // downloaded game page would be under no known root
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        synchronized (roots.get(null)) {
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        }
    }

    private static void reset(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        if (instance.get(null) != null && holdsOtherApp(instance.get(null), 2)) {
            instance.set(null, null);
        }
    }

    /** Whether the object holds another application's context, itself or in the objects it holds. */
    private static boolean holdsOtherApp(Object object, int depth) throws Exception {
        for (java.lang.reflect.Field field : object.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(object);
            if (value instanceof android.content.Context) {
                if (((android.content.Context) value).getApplicationContext() != AppHost.app()) {
                    return true;
                }
            } else if (value != null && depth > 0 && (value instanceof androidx.localbroadcastmanager.content.LocalBroadcastManager
                    || value.getClass().getName().startsWith("com.tordelia.pupolar.app.game.download."))) {
                if (holdsOtherApp(value, depth - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The logged-in guest loads these games (the record a game page sends when a game is ready),
     * then quits them (the game quit dialog's broadcast that the lists reload on).
     */
    public static void played(AppHost host, String... gameIds) throws Exception {
        int before = host.server.received("log/record").size();
        for (String id : gameIds) {
            new RecordRunnable(id, 1).run();
        }
        long end = System.currentTimeMillis() + 5000;
        while (host.server.received("log/record").size() < before + gameIds.length && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        AppHost.app().sendBroadcast(new android.content.Intent("com.refresh.my.game.receiver"));
    }

    /**
     * Opens the arena tab, waits for its cards, taps "more" and picks the popup item (e.g.
     * R.id.tv_popview_mygame); returns the activity the app starts from it.
     */
    public static Activity fromArenaMenu(AppHost host, GameMainActivity main, int itemId) throws Exception {
        main.findViewById(R.id.tab_arena).performClick();
        waitForText(main.findViewById(R.id.main_fragment_container), "Hot games", 8000);
        main.findViewById(R.id.game_top_more_btn).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        android.content.Intent next = host.nextStarted(2000);
        return next == null ? null : host.start(next);
    }

    /** Lets the main looper run until the view under root shows the text, at most millis. */
    public static boolean waitForText(View root, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            AppHost.settle(50);
            if (texts(root).contains(text)) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The item view of the recycler (or any view group) whose subtree shows the text, or null. */
    public static View itemWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
