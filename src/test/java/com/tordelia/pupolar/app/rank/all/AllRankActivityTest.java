/*
 * Opens AllRankActivity from the arena menu after games have been played and checks the ranking of
 * my recent game. The first test checks the request's gameId, the row order with my row on top, my
 * rank in the header and the best score in the title. The second test switches to the other game
 * and back while this thread holds the backend's lock, so the reply for the game left can only
 * arrive after the switch back. The list must then show only the game chosen last.
 */
package com.tordelia.pupolar.app.rank.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.MineGameListFragment;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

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
        // The failure message carries every text on screen plus the server's logged requests, to
        // show what loaded instead.
        assertTrue(Screens.texts(rank.getWindow().getDecorView()).toString() + host.server.received(null), Screens.waitForText(list, "Orion", 5000));

        // the ranking of Block Stack: Orion 1210, Luna 980, the guest 0; my row first
        assertEquals("1001", host.server.received("game/ranking").get(0).payload.get("gameId").getAsString());
        assertEquals(4, list.getAdapter().getItemCount());
        String me = host.server.backend().findUser(20001).getNickName();
        assertEquals(me, Screens.texts(list.getChildAt(0)).get(0));
        assertEquals("Orion", Screens.texts(list.getChildAt(1)).get(0));
        // the header: my rank 3 and the gap to the best score
        assertEquals("3", ((TextView) rank.findViewById(R.id.rank_value)).getText().toString());
        // 1210 is Orion's top score, which the title is expected to name as the gap.
        assertTrue(((TextView) rank.findViewById(R.id.my_rank_title)).getText().toString().contains("1210"));
    }

    @Test
    public void aLateAnswerForTheGameLeftIsNotShownForTheGameChosen() throws Exception {
        GameMainActivity main = Screens.main(host);
        Screens.played(host, "1001", "1002");
        Activity rank = Screens.fromArenaMenu(host, main, R.id.tv_popview_rank);
        RecyclerView list = rank.findViewById(R.id.list_rank);
        // Exactly one request plus shown rows means only the opening game's ranking has been asked
        // for and drawn.
        assertTrue(SocialTestSupport.waitFor(() -> host.server.received("game/ranking").size() == 1
                && list.getAdapter().getItemCount() > 0, 5000));
        // Which game opens first is read from the request rather than assumed, and the final
        // checks are built on it.
        String first = host.server.received("game/ranking").get(0).payload.get("gameId").getAsString();
        MineGameListFragment games = (MineGameListFragment) rank.getFragmentManager().findFragmentById(R.id.rank_game_container);
        // The paused main looper's queue is extracted so pending messages can be counted.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        // the other game is chosen, then the first again before the other's answer is in
        int waiting;
        // While this thread holds the backend object's monitor, any server code that synchronizes
        // on it blocks, so no answer can be sent until the block ends.
        synchronized (host.server.backend()) {
            games.selectPosition(1, true);
            // Runs the main looper's work due within 800 ms, so choosing position 1 is handled,
            // and its request can go out, before going back to position 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            games.selectPosition(0, true);
            // Only the clock moves here; nothing queued is run, so the queue size taken next is
            // the baseline before the lock is released.
            ShadowSystemClock.advanceBy(Duration.ofMillis(800));
            waiting = queue.internalGetSize();
        }
        // the other game's answer is queued behind the choice, the looper held until then
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms, for up to 5000 ms, until the queue grows past the baseline, which
        // means an answer has been posted after the lock was released.
        while (queue.internalGetSize() == waiting && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Three requests: the opening game, the other game, and the opening game again.
        assertTrue(SocialTestSupport.waitFor(() -> host.server.received("game/ranking").size() == 3, 5000));
        AppHost.settle(200);
        // The third request must be for the game chosen last, the same as the first.
        assertEquals(first, host.server.received("game/ranking").get(2).payload.get("gameId").getAsString());
        // Block Stack (1001): Orion and Luna; Snake Run (1002): Mika
        List<String> shown = Screens.texts(list);
        // Orion is expected only when the final game is 1001 and Mika only when it is 1002, so
        // rows from the reply for the game left would break one of these two checks.
        assertEquals(shown.toString(), "1001".equals(first), shown.contains("Orion"));
        assertEquals(shown.toString(), "1002".equals(first), shown.contains("Mika"));
    }
}
