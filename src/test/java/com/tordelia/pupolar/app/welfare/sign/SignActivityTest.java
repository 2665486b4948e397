package com.tordelia.pupolar.app.welfare.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Daily sign-in from the welfare tab's sign entry. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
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
    public void signingTodayPaysTheDaysCoinsAndOpensTheRewardPage() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        MainScreen.tab(main, R.id.tab_welfare).findViewById(R.id.welfare_sign_view_layout).performClick();
        Intent open = MainScreen.next(SignActivity.class, 3000);
        assertNotNull(open);
        Activity sign = host.start(open);
        MainScreen.run(1000);
        TextView button = sign.findViewById(R.id.immediately_sign_text);
        assertEquals(sign.getString(R.string.welfare_immediately_sign), button.getText().toString());

        sign.findViewById(R.id.immediately_sign).performClick();
        Intent reward = MainScreen.next(OnLineVideoActivity.class, 3000);
        assertNotNull(reward);
        // a plain sign-in for today: no make-up day is sent
        JsonObject request = host.server.received(ApiUrl.SIGN_IN_URL).get(0).payload;
        assertFalse(request.has("fillUpDay"));
        assertTrue(reward.getBooleanExtra("isSignTask", false));
        assertEquals(10, reward.getIntExtra("coin", 0));
        assertTrue(MainScreen.until(() -> sign.getString(R.string.welfare_invite_task_finish).equals(button.getText().toString()), 3000));
        assertFalse(sign.findViewById(R.id.immediately_sign).isEnabled());
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.SIGN_INFO_URL).get(host.server.received(ApiUrl.SIGN_INFO_URL).size() - 1)
                .reply.getAsJsonObject("data").get("totalRemainCoin").getAsInt() == 10, 3000));
    }
}
