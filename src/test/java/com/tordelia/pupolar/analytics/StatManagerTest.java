/*
 * Checks that the app's statistics reach the stub server's stats endpoint. LaterRun restarts the
 * process with the privacy page already agreed, pausing an activity makes the stats client send
 * what it holds, and statRecord polls the endpoint for a matching record. Counting server lookups
 * shows that one lookup is made and that its result outlives a restart.
 */
package com.tordelia.pupolar.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.MainActivity;
import com.tordelia.pupolar.app.base.LaterRun;
import com.tordelia.pupolar.app.splash.SplashActivity;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.stubs.server.StubStatsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Statistics: the app's start, a page view and an event reach the stand-in's stats endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {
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
    public void startPageViewAndEventReachTheStatsServer() throws Exception {
        LaterRun.start();
        Activity splash = host.launch();
        // Pausing the splash is what sends the records queued since the start.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);

        // With a null id, the first config record counts, whatever it holds.
        JsonObject start = LaterRun.statRecord(host, "config", null, 5000);
        assertNotNull(start);
        assertEquals("config", start.get("type").getAsString());
        JsonObject launch = LaterRun.statRecord(host, "event", "launch_channel", 5000);
        assertEquals("launcher", launch.getAsJsonObject("params").get("channel").getAsString());
        assertNotNull(LaterRun.statRecord(host, "activity", SplashActivity.class.getName(), 5000));
        // Exactly one stats server lookup is made during the whole start.
        assertEquals(1, StubStatsApi.of(host.server).lookups().size());
    }

    /** A page is shown and left, which sends what the stats client holds. */
    private void pageView() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), MainActivity.class));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
    }

    @Test
    public void eventsBeforeTheStatsClientExistAreSentOnceItDoes() throws Exception {
        // Clears the start-up singletons without running the app's setup, so no stats client
        // exists when the first event is logged.
        LaterRun.newProcess();
        Bundle early = new Bundle();
        early.putString("step", "early");
        AnalyticsUtil.logEvent("core_before_start", early);
        // With fresh false, the just-cleared singletons are not cleared again before setup creates
        // the stats client. The early event must then arrive with its params intact.
        LaterRun.start(false);
        AnalyticsUtil.logEvent("core_after_start", new Bundle());
        pageView();
        JsonObject sent = LaterRun.statRecord(host, "event", "core_before_start", 5000);
        assertEquals("early", sent.getAsJsonObject("params").get("step").getAsString());
        assertNotNull(LaterRun.statRecord(host, "event", "core_after_start", 5000));
    }

    @Test
    public void theLookedUpStatsServerIsKeptForTheNextStart() throws Exception {
        LaterRun.start();
        pageView();
        assertNotNull(LaterRun.statRecord(host, "activity", MainActivity.class.getName(), 5000));
        // the next process start finds the stored servers and does not ask again
        LaterRun.start();
        AnalyticsUtil.logEvent("core_second_start", new Bundle());
        pageView();
        assertNotNull(LaterRun.statRecord(host, "event", "core_second_start", 5000));
        assertEquals(1, StubStatsApi.of(host.server).lookups().size());
    }
}
