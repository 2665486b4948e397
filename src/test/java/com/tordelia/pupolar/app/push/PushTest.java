package com.tordelia.pupolar.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.login.AccountSteps;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.push.local.ScheduleReceiver;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Push jobs as the app starts them: the daily alarm set at start, the platform's push broadcast,
 * and each notification's click routed by PushMonitor.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        AccountSteps.startAsGuest(host);
        // the game hall asks the server whether pushes are on (review state) when it opens
        long end = System.currentTimeMillis() + 5000;
        while (!com.tordelia.pupolar.app.util.Utilities2.getBatchStatus() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        assertTrue(com.tordelia.pupolar.app.util.Utilities2.getBatchStatus());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the service the app asked to start, as the system would. */
    private static void runStartedService(Class<? extends Service> type) throws Exception {
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        while (started != null && (started.getComponent() == null || !type.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(AppHost.app()).getNextStartedService();
        }
        assertNotNull("service not started: " + type.getSimpleName(), started);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** Waits until a notification other than the service's own foreground one is posted. */
    private static Notification awaitNotification(String... title) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            AppHost.settle(100);
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (java.util.Arrays.asList(title).contains(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    return n;
                }
            }
        }
        StringBuilder titles = new StringBuilder();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("; ");
        }
        throw new AssertionError("no notification titled " + java.util.Arrays.toString(title) + ": " + titles);
    }

    /** The user taps the notification: its broadcast reaches the receiver it names. */
    private static void click(Notification notification) throws Exception {
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        assertEquals(PushMonitor.class.getName(), saved.getComponent().getClassName());
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // screens opened before the click are not its result
        }
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(saved.getComponent().getClassName()).newInstance();
        receiver.onReceive(AppHost.app(), saved);
    }

    private static ShadowAlarmManager.ScheduledAlarm pushAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && ScheduleReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void dailyAlarmSetAtStartPostsLatestGameNoticeAndClickOpensIt() throws Exception {
        // the start set the next alarm from the global config's push settings (param "10")
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = pushAlarm(alarms);
        for (long end = System.currentTimeMillis() + 15000; alarm == null && System.currentTimeMillis() < end; ) {
            // the start's global config request sets it once its reply is in
            AppHost.settle(100);
            alarm = pushAlarm(alarms);
        }
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // the alarm goes off once the games the start fetched are in: the latest of them is
        // offered again, and the notice's click opens that game
        assertTrue(SocialTestSupport.waitFor(() -> !GameDao.getGamesSortByLastPlayTime().isEmpty(), 10000));
        GameInfo2 latest = SocialTestSupport.background(() -> GameDao.getGamesSortByLastPlayTime().get(0));
        new ScheduleReceiver().onReceive(AppHost.app(), fired);
        runStartedService(PushNotificationService.class);
        Notification shown = awaitNotification(AppHost.app().getString(R.string.push_title_local_played_game));
        assertEquals(AppHost.app().getString(R.string.push_content_played_game, latest.getName()),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // and the next alarm is set again
        assertNotNull(pushAlarm(alarms));

        click(shown);
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(String.valueOf(opened.getData()), String.valueOf(opened.getData()).contains(latest.getSourceId()));
        assertNotNull(AppHost.app().getPackageManager().resolveActivity(opened, 0));
    }

    /**
     * The push platform (not here) is played by the broadcast it would send: a message asking for
     * a game, with an icon on the server. The notification shows the downloaded icon in the custom
     * layout; its click opens the game.
     */
    @Test
    public void platformPushWithIconPostsCustomNotificationAndClickOpensGame() throws Exception {
        String icon = host.server.baseUrl() + "/files/icons/g1001.png";
        Intent push = new Intent("com.tordelia.push.MESSAGE").putExtra("msg",
                "{\"title\":\"Block Stack\",\"description\":\"Your friends are playing\",\"icon\":\"" + icon
                        + "\",\"gameId\":\"1001\"}");
        new PushReceiver().onReceive(AppHost.app(), push);
        runStartedService(PushNotificationService.class);
        Notification shown = awaitNotification("Block Stack");
        assertNotNull(shown.contentView);
        assertEquals(com.tordelia.pupolar.R.layout.qihoo_push_layout, shown.contentView.getLayoutId());
        assertNotNull(shown.getLargeIcon());

        click(shown);
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        // the game's page: the game's own uri, which the manifest routes to its runtime
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(String.valueOf(opened.getData()), String.valueOf(opened.getData()).contains("1001"));
        assertNotNull(AppHost.app().getPackageManager().resolveActivity(opened, 0));
    }

    /**
     * Unlocking the phone (the receiver PushConfigManager.init registered at start) shows the
     * 5-second banner over other apps with the server's overlay notice; a tap opens the app.
     */
    @Test
    public void unlockShowsOverlayBannerThatOpensTheApp() throws Exception {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.settle(100);
        runStartedService(PushNotificationService.class);
        // the service looks one second later
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        runStartedService(com.tordelia.pupolar.app.push.overlay.OverlayNotificationService.class);
        android.view.WindowManager windows = (android.view.WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
        android.view.View banner = null;
        for (android.view.View v : views) {
            if (v.findViewById(com.tordelia.pupolar.R.id.img_view) != null) {
                banner = v;
            }
        }
        assertNotNull("no overlay banner among " + views, banner);
        banner.performClick();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("com.tordelia.launch.ACTION_PUSH", opened.getAction());
        assertTrue(!((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews().contains(banner));
    }

    /**
     * Platform pushes without an icon post a plain notification at once; a click opens the web
     * page the push names, or dispatches its deep link.
     */
    @Test
    public void plainPushesOpenTheirWebPageOrDeepLink() throws Exception {
        String page = host.server.baseUrl() + "/files/event.html";
        new PushReceiver().onReceive(AppHost.app(), new Intent("com.tordelia.push.MESSAGE")
                .putExtra("msg", "{\"title\":\"Weekend event\",\"description\":\"Double coins\",\"url\":\"" + page + "\"}"));
        runStartedService(PushNotificationService.class);
        Notification web = awaitNotification("Weekend event");
        assertEquals(null, web.contentView);
        click(web);
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(com.tordelia.pupolar.app.webpage.WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("EXTR_URL"));

        String link = "qiqudispatch://qiqu.dispatch/schemedispatch?target=1002";
        new PushReceiver().onReceive(AppHost.app(), new Intent("com.tordelia.push.MESSAGE")
                .putExtra("msg", "{\"title\":\"Come back\",\"description\":\"New games today\",\"url\":\"" + link + "\"}"));
        runStartedService(PushNotificationService.class);
        click(awaitNotification("Come back"));
        opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(link, String.valueOf(opened.getData()));
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(opened, 0);
        assertEquals(com.tordelia.pupolar.app.scheme.SchemeDispatchActivity.class.getName(), target.activityInfo.name);
    }
}
