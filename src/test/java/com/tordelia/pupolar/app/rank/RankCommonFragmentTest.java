/*
 * Drives the per-game rank screen from start to finish. The test opens the main screen, records a
 * played game, starts RankActivity for it and checks the global tab's rows. It then switches to
 * the friends tab through the indicator and reads the ranking requests the host's server logged,
 * to confirm that category 1 and category 2 were both asked for. Each test gets a fresh process
 * and its own AppHost, which is stopped afterwards.
 */
package com.tordelia.pupolar.app.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.game.gameweb.RankActivity;
import com.tordelia.pupolar.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The per-game rank page a game opens: the global tab and the friends tab, each with my row first. */
@RunWith(RobolectricTestRunner.class)
public class RankCommonFragmentTest {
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
    public void globalAndFriendTabsRankTheGameWithMyRowFirst() throws Exception {
        GameMainActivity main = Screens.main(host);
        Screens.played(host, "1001");
        // The nickname of user 20001 in the host's backend is the text that my own row is expected
        // to carry.
        String me = host.server.backend().findUser(20001).getNickName();

        RankActivity.start(main, "1001", "Block Stack");
        // nextStarted waits up to 1000 ms for the intent that RankActivity.start fired, and
        // host.start builds that activity.
        Activity rank = host.start(host.nextStarted(1000));
        ViewPager pager = rank.findViewById(R.id.pager);
        RecyclerView global = pager.getChildAt(0).findViewById(R.id.list_rank);
        // Waiting for a known name first means the first page is bound before the row count and
        // row order are read.
        assertTrue(Screens.waitForText(global, "Orion", 5000));
        // my row, then Orion 1210, Luna 980 and me again in the server's order
        assertEquals(4, global.getAdapter().getItemCount());
        assertTrue(Screens.texts(global.getChildAt(0)).contains(me));
        assertTrue(Screens.texts(global.getChildAt(1)).contains("Orion"));

        // the friends tab asks for category 2: the guest has no friends, so only my rows
        ((ViewGroup) rank.findViewById(R.id.indicator)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The friends list is taken as the pager child whose list is not the global one; if the
        // pager held more than two children, the last such child would win.
        RecyclerView friends = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list_rank);
            if (list != global) {
                friends = list;
            }
        }
        // A final copy is kept so the lambda below can capture the list.
        final RecyclerView friendList = friends;
        assertTrue(PlayHost.waitFor(() -> friendList.getAdapter().getItemCount() == 2, 8000));
        List<Integer> categories = new ArrayList<>();
        for (StubServer.Request request : host.server.received("game/ranking")) {
            categories.add(request.payload.get("category").getAsInt());
        }
        // The request categories' toString is the failure message, so a failing run shows what was
        // actually requested.
        assertTrue(categories.toString(), categories.contains(1) && categories.contains(2));
        assertFalse(Screens.texts(friends).contains("Orion"));
    }
}
