/*
 * Drives the my-games screen as a user does: a main screen, two games recorded as played, the
 * screen opened from the arena menu, then a long press and delete. The result is checked in both
 * the list's texts and the request the server received.
 */
package com.tordelia.pupolar.app.game.mygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My games, opened from the arena's menu: the list of played games and the multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class MyGamesActivityTest {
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
    public void listsPlayedGamesAndDeletesTheLongPressedOne() throws Exception {
        GameMainActivity main = Screens.main(host);
        // The delete payload below is ["1001"] after long-pressing "Block Stack", so that row is
        // game 1001 and "Tic Tac Duel" is 1003.
        Screens.played(host, "1001", "1003");
        Activity myGames = Screens.fromArenaMenu(host, main, R.id.tv_popview_mygame);
        assertTrue(myGames instanceof MyGamesActivity);
        ViewGroup list = myGames.findViewById(R.id.recycler_app_list);
        // Rows appear only after the list loads, so this polls for up to 5 s instead of reading
        // the list at once.
        assertTrue(Screens.waitForText(list, "Block Stack", 5000));
        assertTrue(Screens.texts(list).contains("Tic Tac Duel"));

        // a long press enters selection mode with that row checked; delete removes it
        Screens.itemWithText(list, "Block Stack").findViewById(R.id.app_layout).performLongClick();
        // Lets the long press's UI changes run before the bottom bar's visibility is read.
        AppHost.settle(100);
        assertEquals(View.VISIBLE, myGames.findViewById(R.id.layout_bottom).getVisibility());
        myGames.findViewById(R.id.txt_delete_game).performClick();
        // Polls in 50 ms settles until the deleted row leaves the list or 5 s pass; the assertions
        // below then report what was left.
        long end = System.currentTimeMillis() + 5000;
        while (Screens.texts(list).contains("Block Stack") && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        // gameIds holds exactly one id, so only the long-pressed row was selected.
        assertEquals("[\"1001\"]", host.server.received("game/mine/delete").get(0).payload.get("gameIds").toString());
        assertFalse(Screens.texts(list).contains("Block Stack"));
        assertTrue(Screens.texts(list).contains("Tic Tac Duel"));
        // The bottom bar hides again, so selection mode ends after the delete.
        assertEquals(View.GONE, myGames.findViewById(R.id.layout_bottom).getVisibility());
    }
}
