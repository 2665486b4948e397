/*
 * Drives the friend game picker end to end under Robolectric. The main screen is opened, then the
 * picker is launched from the intent the screen recorded, and its grid, its download and its
 * result extras are checked. A second test reaches the picker from the message tab's add-friends
 * screen instead. Each test builds its own AppHost in setUp and stops it in tearDown, so the
 * host's server and socket never carry over between tests.
 */
package com.tordelia.pupolar.app.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;


/** Picking a game to invite a friend to: the grid of battle games, the download, the picked game as the result. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Runs before the AppHost is built, so the host is created after the Screens reset.
        Screens.freshProcess();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stops the host's server and socket, which later tests would otherwise find still
        // running.
        host.stop();
    }

    @Test
    public void picksABattleGameDownloadsItAndReturnsIt() throws Exception {
        GameMainActivity main = Screens.main(host);
        main.findViewById(R.id.tab_arena).performClick();
        // The failure message joins the container's texts with what the server received, so a miss
        // shows both the screen and the traffic.
        assertTrue(Screens.texts(main.findViewById(R.id.main_fragment_container)) + " " + host.server.received(null), Screens.waitForText(main.findViewById(R.id.main_fragment_container), "Hot games", 8000));

        // the battle game the app fetches ahead on start (1003) is let finish first: the picker's
        // card of a game takes any finished download of it as a pick, tapped or not
        final Set<String> fetched = new HashSet<>();
        // Records the gameId of each download.action broadcast whose state extra is 1. A broadcast
        // without the extra reads as 0 and is ignored.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("state", 0) == 1) {
                    fetched.add(intent.getStringExtra("gameId"));
                }
            }
        }, new IntentFilter("download.action"));
        // Waits at most 8 s, settling 100 ms at a time. The loop ends on time without failing, so
        // the test goes on even if 1003 never finishes.
        long ahead = System.currentTimeMillis() + 8000;
        while (!fetched.contains("1003") && System.currentTimeMillis() < ahead) {
            AppHost.settle(100);
        }

        // The 7L passed here is the thread id that comes back as EXTRA_THREAD_ID in the result.
        MoreGameActivity.start(main, 7L, 2, 10002L);
        // The picker is started for result, so its intent is taken from the started-for-result
        // record and launched in the host.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity more = host.start(intent);
        RecyclerView grid = more.findViewById(R.id.list_contact);
        boolean shown = Screens.waitForText(grid, "Tic Tac Duel", 5000);
        assertTrue(Screens.texts(more.getWindow().getDecorView()) + " " + grid.getChildCount(), shown);
        // only the battle games can be played with a friend
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(Screens.texts(grid).contains("Quick Draw"));

        // Quick Draw is not fetched ahead: the tap starts its download with progress on the card
        View card = Screens.itemWithText(grid, "Quick Draw");
        // Quick Draw has id 1005, as the result extras below confirm.
        card.findViewById(R.id.frame_icon).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.download_progress).getVisibility());
        assertTrue(DownloadStateManager.getInstance().isDownloading("1005"));
        long end = System.currentTimeMillis() + 8000;
        // No second tap is made: the picker finishes by itself once the download completes, polled
        // every 50 ms for up to 8 s.
        while (!more.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        Intent result = shadowOf(more).getResultIntent();
        assertEquals("1005", result.getStringExtra("EXTRA_RESULT_GAME_ID"));
        // The thread id given to start comes back unchanged.
        assertEquals(7L, result.getLongExtra("EXTRA_THREAD_ID", -1));
        GameBean bean = (GameBean) result.getSerializableExtra("EXTRA_RESULT_BEAN");
        assertEquals("Quick Draw", bean.mGameName);
        // the picked game comes back with its downloaded page
        assertTrue(bean.mFileUrl, bean.mFileUrl.endsWith("/1005/package/index.html"));
    }

    @Test
    public void pickerFromTheHallListsTheServersGames() throws Exception {
        // the arena is never opened: its start-up work runs when the main screen opens
        GameMainActivity main = Screens.main(host);
        // Game 1003 appears in GameDao within 15 s without the arena tab ever being clicked.
        assertTrue(SocialTestSupport.waitFor(() -> GameDao.getGame(AppHost.app(), "1003") != null, 15000));
        String me = String.valueOf(SocialTestSupport.account());
        // The invite needs this account online on the socket, so the test waits for that first.
        assertTrue("online", SocialTestSupport.waitFor(() -> host.socket.isOnline(me), 8000));

        main.findViewById(R.id.tab_message).performClick();
        main.findViewById(R.id.btn_add_friends).performClick();
        // Launches whatever activity the add-friends button started, waiting up to 5 s for it.
        Activity add = host.start(host.nextStarted(5000));
        View root = add.getWindow().getDecorView();
        assertTrue(SocialTestSupport.shows(root, "Orion", 8000));
        // Taps the invite button in the row that shows Orion.
        SocialTestSupport.inRowOf(root, "Orion", R.id.btn_invite_pk).performClick();
        // The add screen also starts the picker for result, so the same record yields its intent.
        Activity more = host.start(shadowOf(add).getNextStartedActivityForResult().intent);
        RecyclerView grid = more.findViewById(R.id.list_contact);
        assertTrue(Screens.texts(more.getWindow().getDecorView()).toString(), Screens.waitForText(grid, "Tic Tac Duel", 8000));
    }
}
