package com.tordelia.pupolar.app.welfare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.data.GameDatabaseHelper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test help for the welfare and me tabs: starts the app from its launcher intent, agrees to the
 * privacy page (the guest login against the stand-in), follows it to the main screen and opens a
 * tab by clicking it, as a user would.
 */
public final class MainScreen {
    private MainScreen() {
    }

    /** The main screen after the first-run guest login. */
    public static GameMainActivity open(AppHost host) throws Exception {
        freshDatabase();
        // the app's coin sound (R.raw.coin_down) opens under Robolectric only with media info
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return (GameMainActivity) host.firstStart();
    }

    /**
     * The app's database helper is a process-wide singleton; under Robolectric every test has its
     * own files, so a helper left by an earlier test in this JVM would hand this test the earlier
     * test's tables (login, profile, tasks). It is dropped so the app opens this test's database.
     */
    private static void freshDatabase() throws Exception {
        Field instance = GameDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Clicks the tab (R.id.tab_welfare, R.id.tab_me), lets its first requests come back and returns
     * the tab's view (the game hall holds entries with the same ids, so tests look in here).
     */
    public static View tab(GameMainActivity main, int tabId) throws Exception {
        main.findViewById(tabId).performClick();
        run(1500);
        // the main screen tags each tab's fragment with the tab's id name
        return main.getSupportFragmentManager().findFragmentByTag(main.getResources().getResourceEntryName(tabId)).getView();
    }

    /**
     * Runs the main looper with its clock moving in 50 ms steps (delayed posts and animators run),
     * giving worker threads real time to post back.
     */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app (see run) until the condition holds or the time is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * The next activity the app asks for whose class is the given one, skipping others (the game
     * hall's new-user gift page), or null after the time.
     */
    public static Intent next(Class<? extends Activity> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            run(50);
            Intent next;
            while ((next = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The first view under root that is a TextView showing the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
