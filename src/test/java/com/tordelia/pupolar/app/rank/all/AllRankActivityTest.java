package com.tordelia.pupolar.app.rank.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rankings of my recent games, opened from the arena's menu. */
@RunWith(RobolectricTestRunner.class)
public class AllRankActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsTheRankingOfMyGameWithMyOwnRowOnTop() throws Exception {
        GameMainActivity main = Screens.main(host);
        Screens.played(host, "1001");
        Activity rank = Screens.fromArenaMenu(host, main, R.id.tv_popview_rank);
        assertTrue(rank instanceof AllRankActivity);
        RecyclerView list = rank.findViewById(R.id.list_rank);
        assertTrue(Screens.texts(rank.getWindow().getDecorView()).toString() + host.server.received(null), Screens.waitForText(list, "Orion", 5000));

        // the ranking of Block Stack: Orion 1210, Luna 980, the guest 0; my row first
        assertEquals("1001", host.server.received("game/ranking").get(0).payload.get("gameId").getAsString());
        assertEquals(4, list.getAdapter().getItemCount());
        String me = host.server.backend().findUser(20001).getNickName();
        assertEquals(me, Screens.texts(list.getChildAt(0)).get(0));
        assertEquals("Orion", Screens.texts(list.getChildAt(1)).get(0));
        // the header: my rank 3 and the gap to the best score
        assertEquals("3", ((TextView) rank.findViewById(R.id.rank_value)).getText().toString());
        assertTrue(((TextView) rank.findViewById(R.id.my_rank_title)).getText().toString().contains("1210"));
    }
}
