package com.tordelia.pupolar.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.LaterRun;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;
import com.tordelia.pupolar.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Ads on a screen through the ad stand-in: the welfare video page's rewarded video grants its
 * reward only once the ad has verified it, and its native ad, named by the shipped ad config, shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdLoaderTest {
    private AppHost host;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        LaterRun.start();
        AppHost.guestLogin();
        // the start has taken in the stand-in's ad config (its app ads are stored after the default ones)
        assertTrue(MainScreen.until(() -> !AdManager.getGameLoadingAdId(AppHost.app()).isEmpty(), 5000));
        page = host.start(new Intent(AppHost.app(), OnLineVideoActivity.class).putExtra("taskId", 7).putExtra("progress", 2));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void rewardIsReportedOnlyAfterTheVideoVerifiesIt() throws Exception {
        page.findViewById(R.id.double_watch_video).performClick();
        AppHost.settle(100);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertEquals(0, host.server.received("/api/welfare/task/complete").size());

        // the user closes the finished video: completed, reward verified, closed
        video.dismiss();
        List<StubServer.Request> done = null;
        for (int i = 0; i < 40 && (done = host.server.received("/api/welfare/task/complete")).isEmpty(); i++) {
            AppHost.settle(50);
        }
        assertEquals(1, done.size());
        assertEquals(7, done.get(0).payload.get("taskId").getAsInt());
        assertEquals(2, done.get(0).payload.get("progress").getAsInt());
    }

    @Test
    public void nativeAdOfTheShippedConfigShowsInItsPlace() throws Exception {
        ViewGroup container = page.findViewById(R.id.express_container);
        assertTrue(MainScreen.until(() -> container.getChildCount() == 1, 5000));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        assertNotNull(LaterRun.statRecord(host, "event", "native_dialog_show", 5000));
    }
}
