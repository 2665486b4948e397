package com.tordelia.pupolar.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.stubs.server.StubStatsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameApplication's setup on a clean install and on a later run. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cleanInstallWaitsForThePrivacyPage() throws Exception {
        // GameApplication has run for this test as on a clean install: nothing that needs consent ran
        AppHost.settle(300);
        assertFalse(AccountManager.getInstance().isPrivacyPageShown());
        assertEquals(0, host.server.received("/api/config/global").size());
        assertEquals(0, StubStatsApi.of(host.server).lookups().size());
    }

    @Test
    public void laterRunLoadsConfigAdsAndStats() throws Exception {
        Context app = LaterRun.start();
        for (int i = 0; i < 40 && (android.text.TextUtils.isEmpty(AdManager.getGameExitAdId(app)) || host.server.received("/api/config/global").isEmpty()
                || StubStatsApi.of(host.server).lookups().isEmpty()); i++) {
            AppHost.settle(50);
        }
        assertEquals(1, host.server.received("/api/config/global").size());
        // the ad ids of the stand-in's ad config reach the ad side
        assertEquals("third-rv", AdManager.getThirdRewardedVideoAdUnitId(app));
        assertEquals("default-banner", AdManager.getDefaultBannerAdUnitId(app));
        assertEquals("app-exit", AdManager.getGameExitAdId(app));
        // the stats side looked its servers up at the stand-in for this package
        assertTrue(StubStatsApi.of(host.server).lookups().contains(app.getPackageName()));
        // the welfare day reset (and push reminders) are scheduled
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }
}
