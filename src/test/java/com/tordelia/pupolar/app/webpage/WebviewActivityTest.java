/*
 * Checks that WebviewActivity and FeedbackActivity load their pages from the local server in
 * AppHost, and that the server answers them. The privacy entry in SettingActivity opens the web
 * page with its title set and with both the start-game button and the banner hidden.
 * NavigateUtil.openWebPageFull called with its two flags true shows both; the button then starts
 * GameMainActivity and finishes the page. fetch reads the server directly, so a served page (200)
 * can be told apart from an unknown path (404).
 */
package com.tordelia.pupolar.app.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.me.FeedbackActivity;
import com.tordelia.pupolar.app.setting.SettingActivity;
import com.tordelia.pupolar.app.util.NavigateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The web page screen and the feedback page load their pages from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What the server at that address answers: status and page. */
    private static String fetch(String url) throws Exception {
        // getResponseCode sends the request; the connection keeps the code, so the second call
        // does not send it again.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws from getInputStream for codes of 400 and up, so the error body
        // is read from getErrorStream instead; an unknown page gives "404 " followed by its body.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return conn.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void policyPageFromSettingsLoadsFromTheStandIn() throws Exception {
        Activity settings = host.start(new Intent(AppHost.app(), SettingActivity.class));
        settings.findViewById(R.id.privacy_policy).performClick();
        Activity page = host.start(host.nextStarted(200));
        assertTrue(page instanceof WebviewActivity);
        // The shadow WebView only records the last URL it was asked to load; nothing is rendered.
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // startsWith lets the page add query parameters after the path.
        assertTrue(url.startsWith(host.server.baseUrl() + "/games/privacy-policy"));
        assertTrue(fetch(url).startsWith("200 "));
        assertEquals(page.getString(R.string.login_privacy), ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.web_start_game).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_banner_container).getVisibility());
    }

    @Test
    public void bannerAndStartGameButtonWhenAsked() throws Exception {
        // Both trailing flags are true; the test expects the banner and the start-game button to
        // appear.
        NavigateUtil.openWebPageFull(AppHost.app(), host.server.baseUrl() + "/games/user-agreement.html", null, true, true);
        Activity page = host.start(host.nextStarted(200));
        // Gives the banner time to get its child view.
        AppHost.settle(200);
        ViewGroup banner = page.findViewById(R.id.web_banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        page.findViewById(R.id.web_start_game).performClick();
        // nextStarted returns an intent, so this checks only which activity was asked for.
        assertEquals(GameMainActivity.class.getName(), host.nextStarted(200).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackPageLoadsFromTheStandIn() throws Exception {
        Activity feedback = host.start(new Intent(AppHost.app(), FeedbackActivity.class));
        String url = shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(host.server.baseUrl() + "/feedback", url);
        assertTrue(fetch(url).startsWith("200 "));
        // Unknown paths get 404, which shows the 200 answers above are not the server answering
        // every request.
        assertTrue(fetch(host.server.baseUrl() + "/games/no-such-page.html").startsWith("404 "));
    }
}
