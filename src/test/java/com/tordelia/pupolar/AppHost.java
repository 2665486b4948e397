package com.tordelia.pupolar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.login.LoginPrivacyAgreeActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.stubs.server.StubServer;
import com.tordelia.pupolar.stubs.server.StubSocketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part of a run under Robolectric: starts the stand-in servers on 127.0.0.1, binds
 * the app's services as the system would, launches the activity the manifest names for the
 * launcher intent, starts each activity the app asks for, and saves each screen as a PNG. The
 * app's own code does the rest.
 */
public class AppHost {
    public final StubServer server;
    public final StubSocketServer socket;
    public final List<Activity> reached = new ArrayList<>();
    private final File screens;
    private int shot = 0;

    public AppHost() throws Exception {
        this("target/screens", false);
    }

    /** As {@link #AppHost()}, saving screens into the given folder, emptied first. */
    public AppHost(String screenFolder) throws Exception {
        this(screenFolder, true);
    }

    private AppHost(String screenFolder, boolean emptyFirst) throws Exception {
        screens = new File(screenFolder);
        File[] old = screens.listFiles();
        for (int i = 0; emptyFirst && old != null && i < old.length; i++) {
            old[i].delete();
        }
        server = StubServer.start(0);
        socket = StubSocketServer.start(0, server.backend());
        // the setting every module reads its server address from
        System.setProperty("pupolar.server.host", "127.0.0.1");
        System.setProperty("pupolar.server.port", String.valueOf(server.getPort()));
        System.setProperty("pupolar.socket.port", String.valueOf(socket.port()));
        ApiUrl.setServer("127.0.0.1", server.getPort(), socket.port());
        screens.mkdirs();
        // the device's media decoder: every sound the app opens plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        bindServices();
    }

    public void stop() {
        socket.stop();
        server.stop();
    }

    /**
     * Each service of the manifest with an intent filter is created and answers bindService for
     * its actions in this package, as the system's binding would.
     */
    private void bindServices() throws Exception {
        PackageManager pm = app().getPackageManager();
        String pkg = app().getPackageName();
        for (ServiceInfo info : pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services) {
            ComponentName component = new ComponentName(pkg, info.name);
            for (IntentFilter filter : shadowOf(pm).getIntentFiltersForService(component)) {
                for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext(); ) {
                    Intent intent = new Intent(actions.next()).setPackage(pkg);
                    Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                            .create().get();
                    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as the privacy page does on "sure"; returns the callback's kind (1 success, 2 failed, 3 error). */
    public static int guestLogin() throws InterruptedException {
        final AtomicInteger result = new AtomicInteger();
        LoginController.loginWithCurrentAccount(new LoginController.LoginCallback() {
            @Override
            public void onSuccess(int errorCode, Object object) {
                result.set(1);
            }

            @Override
            public void onFailed(int errorCode, Object object) {
                result.set(2);
            }

            @Override
            public void onError(int errorCode, Object object) {
                result.set(3);
            }
        });
        for (int i = 0; i < 200 && result.get() == 0; i++) {
            settle(50);
        }
        return result.get();
    }

    /** Launches what the launcher would: the activity that answers MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent resolves to, as the system would. */
    public Activity start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("No activity for " + intent);
            }
            name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        reached.add(activity);
        settle(300);
        save(activity);
        return activity;
    }

    /**
     * Lets the main looper and the app's worker threads run for about the given time, then
     * returns the next activity the app asked for, or null.
     */
    public Intent nextStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            settle(50);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Runs the main looper for about the given time, its clock moving as real time does, so
     * delayed messages run and background threads have time to post back.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    /** First start from the launcher: the privacy page's "sure" logs in as a guest and opens the main screen. */
    public Activity firstStart() throws Exception {
        Activity privacy = followTo(launch(), LoginPrivacyAgreeActivity.class, 5000);
        privacy.findViewById(R.id.sure).performClick();
        return followTo(privacy, GameMainActivity.class, 15000);
    }

    /** Follows the activities the app starts until one of the given class is on top. */
    public Activity followTo(Activity from, Class<? extends Activity> target, long millis) throws Exception {
        Activity current = from;
        long end = System.currentTimeMillis() + millis;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            Intent next = nextStarted(end - System.currentTimeMillis());
            if (next == null) {
                break;
            }
            current = start(next);
        }
        return current;
    }

    /** Draws the activity's window into target/screens/NN-Name.png. */
    public File save(Activity activity) throws Exception {
        return save(activity, activity.getClass().getSimpleName());
    }

    /** Draws the activity's window into target/screens/NN-label.png. */
    public File save(Activity activity, String label) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, label));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
