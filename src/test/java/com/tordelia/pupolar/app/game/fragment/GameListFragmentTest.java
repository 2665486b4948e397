package com.tordelia.pupolar.app.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.util.NavigateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The arena tab: its cards from the stand-in's games, my recent games with ranks, opening a game. */
@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {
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
    public void arenaShowsServerCardsAndRecentGamesAndOpensTheTappedGame() throws Exception {
        GameMainActivity main = Screens.main(host);
        Screens.played(host, "1001");
        main.findViewById(R.id.tab_arena).performClick();
        View root = main.findViewById(R.id.main_fragment_container);
        assertTrue(Screens.waitForText(root, "Hot games", 8000));

        // the stand-in's first home group, in its order, after the invite card
        List<String> grid = Screens.texts(main.findViewById(R.id.game_list));
        int label = grid.indexOf("Hot games");
        assertEquals(grid.indexOf("Block Stack"), label + 2);
        assertTrue(grid.indexOf("Block Stack") < grid.indexOf("Tic Tac Duel"));
        assertTrue(grid.indexOf("Tic Tac Duel") < grid.indexOf("Snake Run"));
        assertTrue(grid.indexOf("Snake Run") < grid.indexOf("Quick Draw"));
        // my recent game with my rank (3rd in Block Stack) and its best player
        View recentList = main.findViewById(R.id.game_card_recycler_info);
        assertTrue(Screens.texts(recentList).toString(), Screens.waitForText(recentList, "排名 3", 8000));
        List<String> recent = Screens.texts(recentList);
        assertTrue(recent.toString(), recent.contains("Orion"));

        // tapping a card opens the game through its deep link with its package address
        Screens.itemWithText(main.findViewById(R.id.game_list), "Snake Run").performClick();
        Intent open = host.nextStarted(1000);
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = open.getData();
        assertEquals("1002", uri.getLastPathSegment());
        assertTrue(uri.getQueryParameter("game").contains("/files/games/g1002.zip"));
        ResolveInfo target = main.getPackageManager().resolveActivity(open, 0);
        assertEquals("com.tordelia.pupolar.app.game.gameweb.GameWebActivity", target.activityInfo.name);
    }

    @Test
    public void aStartGameRequestOpensTheArenaAndStartsThatGame() throws Exception {
        GameMainActivity first = Screens.main(host);
        // what a recommended or pushed game unknown to the page opens: the main screen with start_game
        NavigateUtil.openGameMain(first, "1003");
        GameMainActivity main = (GameMainActivity) host.start(host.nextStarted(1000));
        assertEquals(GameMainActivity.TAB_ARENA, main.getCurrentTab());
        Intent open = null;
        long end = System.currentTimeMillis() + 15000;
        while (open == null && System.currentTimeMillis() < end) {
            Intent next = host.nextStarted(200);
            open = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertNotNull(open);
        assertEquals("smallgame://battle.games/1003", open.getData().toString().substring(0, open.getData().toString().indexOf('?')));
    }
}
