package com.tordelia.pupolar.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.WeChatOnDevice;
import com.tordelia.pupolar.R;
import com.os.uac.ui.WxLoginActivity;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The me tab of the main screen: the user card, the coin panel and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBrowseFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        dropProfiles();
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        dropProfiles();
    }

    /**
     * The profile singleton watches one app's provider and holds its account: an earlier test's
     * would miss this test's login, and this test's WeChat account must not reach later tests.
     */
    private static void dropProfiles() throws Exception {
        Field profiles = ProfileUtil.class.getDeclaredField("instance");
        profiles.setAccessible(true);
        profiles.set(null, null);
    }

    @Test
    public void userCardAndMenuEntriesOpenTheirPages() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        View tab = MainScreen.tab(main, R.id.tab_me);
        // the card shows the stored profile of the account the stand-in logged in
        ProfileInfo profile = ProfileUtil.getInstance(main).getCurrentProfile();
        assertEquals(host.server.received("account/visitor").get(0).reply.getAsJsonObject("data").get("accountId").getAsLong(), profile.getAccountId());
        assertEquals(profile.getNickName(), ((TextView) tab.findViewById(R.id.txt_nick_name)).getText().toString());
        TextView coins = tab.findViewById(R.id.welfare_profile_diamond_layout).findViewById(R.id.welfare_diamond_total_num);
        assertEquals("0", coins.getText().toString());

        tab.findViewById(R.id.profile_nick_layout).performClick();
        assertNotNull(MainScreen.next(PersonProfileActivity.class, 1000));
        MainScreen.run(1000); // the shared tap throttle (1 s)
        tab.findViewById(R.id.welfare_sign_view_layout_new).performClick();
        assertNotNull(MainScreen.next(SignActivity.class, 1000));
        MainScreen.run(1000);
        tab.findViewById(R.id.welfare_withdraw_view_layout_new).performClick();
        assertNotNull(MainScreen.next(WelfareWithdrawalActivity.class, 1000));
        MainScreen.run(1000);
        tab.findViewById(R.id.welfare_gift_view_layout_new).performClick();
        assertEquals(GameMainActivity.TAB_WELFARE, main.getCurrentTab());
    }

    /**
     * A visitor's login button on the me tab logs in through WeChat (its reply played here); the
     * card then opens the own profile page, whose edit button opens the editor.
     */
    @Test
    public void visitorLogsInWithWeChatAndEditsTheOwnProfile() throws Exception {
        WeChatOnDevice.install();
        GameMainActivity main = MainScreen.open(host);
        View tab = MainScreen.tab(main, R.id.tab_me);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_login).getVisibility());
        tab.findViewById(R.id.btn_login).performClick();
        AppHost.settle(200);

        // WeChat answers the app's entry activity with the code the user granted
        host.followTo(host.start(WeChatOnDevice.replies(host, "wxcode-alice")), WxLoginActivity.class, 2000);

        assertTrue(MainScreen.until(() -> AccountManager.getInstance().isLoggedInAsType7(), 5000));
        assertEquals(7, host.server.received("account/login").get(0).payload.get("platform").getAsInt());
        assertEquals("alice", host.server.received("account/login").get(0).payload.get("openId").getAsString());
        // the me tab's presenter took the login (its toast), and the tab shows the card in place of the button
        assertEquals(main.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MainScreen.until(() -> tab.findViewById(R.id.btn_login).getVisibility() == View.GONE, 3000));

        MainScreen.run(1000); // the shared tap throttle (1 s)
        tab.findViewById(R.id.profile_nick_layout).performClick();
        Intent own = MainScreen.next(PersonProfileActivity.class, 5000);
        assertNotNull(own);
        Activity page = host.start(own);
        ProfileInfo profile = ProfileUtil.getInstance(main).getCurrentProfile();
        TextView name = page.findViewById(R.id.txt_name);
        assertTrue(MainScreen.until(() -> profile.getNickName().equals(name.getText().toString()), 5000));
        assertEquals(page.getString(R.string.id_is_what, String.valueOf(profile.getAccountId())),
                ((TextView) page.findViewById(R.id.txt_id)).getText().toString());
        page.findViewById(R.id.img_more).performClick();
        assertNotNull(MainScreen.next(ProfileEditActivity.class, 5000));
    }
}
