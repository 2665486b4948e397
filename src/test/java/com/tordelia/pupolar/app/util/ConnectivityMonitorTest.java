/*
 * Checks that losing the network while GameMainActivity is in front shows a toast whose view
 * contains the error_network_unavailable text. The test clears the active network on the shadow
 * ConnectivityManager and sends CONNECTIVITY_ACTION so the app learns of the change. It then polls
 * for up to 10 s.
 */
package com.tordelia.pupolar.app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "no network" prompt: the network drops while the main screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {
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
    public void droppedNetworkShowsTheNoNetworkPrompt() throws Exception {
        assertTrue(host.firstStart() instanceof GameMainActivity);
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final String message = AppHost.app().getString(R.string.error_network_unavailable);
        // The latest toast may be null, or may have no custom view, so both are checked before its
        // texts are read.
        assertTrue(PlayHost.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && PlayHost.texts(ShadowToast.getLatestToast().getView()).contains(message), 10000));
    }
}
