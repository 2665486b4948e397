package com.tordelia.pupolar.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab of the main screen: the user card, the coin panel and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBrowseFragmentTest {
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
}
