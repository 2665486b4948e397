/*
 * Starts FoundFriendActivity after a social login and checks what it shows with and without
 * location permission, reading the view tree and the server's record of received requests. Without
 * permission the players list appears, the nearby label stays visible and no recommend-page
 * request is sent. With both location permissions granted before the start, the label is hidden
 * and the first recommend-page request asks for page 1 with a limit of 20. Each test builds a
 * fresh AppHost and stops it afterwards.
 */
package com.tordelia.pupolar.app.near;

import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding players: the first list, and the paged nearby list once location is allowed. */
@RunWith(RobolectricTestRunner.class)
public class FoundFriendActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The login runs before any page is started, so the activity opens as a signed-in user.
        SocialTestSupport.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsPlayersAndAsksForLocationWithoutPermission() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), FoundFriendActivity.class));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Luna", 8000));
        // The second name is read only after the first is found, so both come from the same loaded
        // list.
        assertTrue(texts(root).contains("Mika"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlayout_near_label).getVisibility());
        // An empty record shows the page never asked for the nearby page without permission,
        // rather than that its reply was slow.
        assertTrue(host.server.received(ApiUrl.RECOMMEND_PAGE_URL).isEmpty());
        host.save(page);
    }

    @Test
    public void withLocationPermissionLoadsFirstNearbyPageAndEndsWithFooter() throws Exception {
        // Permissions are granted before the start so the activity already has them when it opens;
        // both fine and coarse are granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity page = host.start(new Intent(AppHost.app(), FoundFriendActivity.class));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, page.getString(R.string.footer_tips), 8000));
        assertEquals(View.GONE, page.findViewById(R.id.rlayout_near_label).getVisibility());
        // Payload values are read as strings: "1" is the first page and "20" the page size.
        assertEquals("1", host.server.received(ApiUrl.RECOMMEND_PAGE_URL).get(0).payload.get("page").getAsString());
        assertEquals("20", host.server.received(ApiUrl.RECOMMEND_PAGE_URL).get(0).payload.get("limit").getAsString());
    }
}
