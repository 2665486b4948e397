/*
 * Drives the settings screens under Robolectric inside an AppHost that each test creates in setUp
 * and stops in tearDown. The first test logs in as a guest and opens the main screen's me tab. It
 * follows the tab into the settings page and taps each entry through the click helpers, checking
 * the target class and extras of the intent each tap starts, and ends with logout. The second test
 * flips the privacy page's switch, reopens the page to see the state kept, and fires the single
 * clickable span in its summary text.
 */
package com.tordelia.pupolar.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.widget.Switch;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.LaterRun;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.me.FeedbackActivity;
import com.tordelia.pupolar.app.medal.MedalWallActivity;
import com.tordelia.pupolar.app.social.module.blacklist.GameBoxBlackListActivity;
import com.tordelia.pupolar.app.webpage.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (from the me tab): each entry reaches its page; the privacy settings' switch and link. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Fresh for each test; its server's baseUrl is the prefix that every web-page URL below is
     * checked against.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Paired with the new host in setUp, so each test creates and stops its own.
        host.stop();
    }

    /**
     * Looks the view up by id in the given activity, so the entry must be part of that activity's
     * layout.
     */
    private Intent click(Activity activity, int id) throws Exception {
        return click(activity.findViewById(id));
    }

    /**
     * Returns whatever host.nextStarted yields within 200 ms of the tap, so callers read the
     * intent this tap started.
     */
    private Intent click(View view) throws Exception {
        // Drains the shadow application's queue of started activities first, so an intent left by
        // an earlier start or tap is not taken for this tap's result. The body is empty because
        // getNextStartedActivity removes the entry it returns.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // what the screens opened before this click
        }
        view.performClick();
        return host.nextStarted(200);
    }

    /**
     * Reads the class from the intent's explicit component; an intent without a component throws
     * NullPointerException here.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachSettingsEntryReachesItsPage() throws Exception {
        // The guest login happens before the main screen starts, so the settings page later has a
        // logged-in account for the logout check.
        LaterRun.start();
        AppHost.guestLogin();
        GameMainActivity main = (GameMainActivity) host.start(new Intent(AppHost.app(), GameMainActivity.class));
        main.findViewById(R.id.tab_me).performClick();
        // Gives the tab switch 100 ms before the fragment is looked up by its tag.
        AppHost.settle(100);
        // The entry views belong to the tab_me fragment's view, so they are searched there rather
        // than in the activity.
        View me = main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
        assertEquals(MedalWallActivity.class.getName(), name(click(me.findViewById(R.id.item_medal_wall))));
        // a second later (the me tab drops taps that follow each other closer)
        AppHost.settle(1000);
        // Only the settings intent is started as a real activity so its entries can be tapped;
        // every other tap is checked as an intent only.
        Activity settings = host.start(click(me.findViewById(R.id.item_setting)));
        assertTrue(settings instanceof SettingActivity);

        Intent policy = click(settings, R.id.privacy_policy);
        assertEquals(WebviewActivity.class.getName(), name(policy));
        // Only the URL prefix is compared, so anything appended after the path does not break the
        // check.
        assertTrue(policy.getStringExtra(WebviewActivity.EXTRA_URL).startsWith(host.server.baseUrl() + "/games/privacy-policy"));
        Intent agreement = click(settings, R.id.user_agreement);
        assertTrue(agreement.getStringExtra(WebviewActivity.EXTRA_URL).startsWith(host.server.baseUrl() + "/games/user-agreement"));
        assertEquals(GameBoxBlackListActivity.class.getName(), name(click(settings, R.id.user_black_list)));
        Intent feedback = click(settings, R.id.item_feedback);
        assertEquals(FeedbackActivity.class.getName(), name(feedback));
        // The subject is the app name followed directly by the feedback string, with no separator.
        assertEquals(settings.getString(R.string.app_name) + settings.getString(R.string.feedback), feedback.getStringExtra("subject"));
        assertEquals(PrivacySetActivity.class.getName(), name(click(settings, R.id.item_privacy_set)));

        // Checked before the tap, so the false result afterwards shows that logout ended a real
        // login.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), name(click(settings, R.id.btn_loginout)));
        // Logout both starts the login page and finishes the settings page.
        assertTrue(settings.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void personalisedAdsSwitchIsKeptAndItsLinkOpensTheAdPolicy() throws Exception {
        // No login is done in this test; the switch starts checked.
        Activity privacy = host.start(new Intent(AppHost.app(), PrivacySetActivity.class));
        Switch ads = privacy.findViewById(R.id.item_switch);
        assertTrue(ads.isChecked());
        ads.performClick();
        // Finishing this instance and starting a new one shows that the switch state outlives the
        // activity that changed it.
        privacy.finish();
        Activity again = host.start(new Intent(AppHost.app(), PrivacySetActivity.class));
        assertFalse(((Switch) again.findViewById(R.id.item_switch)).isChecked());

        TextView summary = again.findViewById(R.id.task_summary);
        // Collects every ClickableSpan over the whole summary text; exactly one is expected.
        ClickableSpan[] links = ((Spanned) summary.getText()).getSpans(0, summary.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span must cover exactly the privacy_setting_ads string, so only that phrase acts as
        // the link.
        assertEquals(again.getString(R.string.privacy_setting_ads), summary.getText().subSequence(
                ((Spanned) summary.getText()).getSpanStart(links[0]), ((Spanned) summary.getText()).getSpanEnd(links[0])).toString());
        // Calls the span's onClick directly, as a tap on the link would.
        links[0].onClick(summary);
        Intent page = host.nextStarted(200);
        assertEquals(WebviewActivity.class.getName(), name(page));
        assertTrue(page.getStringExtra(WebviewActivity.EXTRA_URL).startsWith(host.server.baseUrl() + "/games/personalized-ad"));
    }
}
