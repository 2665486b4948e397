package com.tordelia.pupolar.app.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

/** The dialog a game page shows on back: recommended games from the banner group, quit and play. */
@RunWith(RobolectricTestRunner.class)
public class GameQuitDialogTest {
    private AppHost host;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private GameQuitDialog open(GameMainActivity main) throws Exception {
        GameQuitDialog dialog = new GameQuitDialog(main);
        dialog.showWithListener(new QuitListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        AppHost.settle(100);
        return dialog;
    }

    private int refreshBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            count += "com.refresh.my.game.receiver".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void recommendsTheBannerGroupQuitsAndPlaysARecommendedGame() throws Exception {
        GameMainActivity main = Screens.main(host);
        GameQuitDialog dialog = open(main);
        RecyclerView games = dialog.findViewById(R.id.recycle_view);
        AppHost.settle(200);
        // the stand-in's banner group (target 3): Snake Run, Bubble Pop, Memory Cards
        assertEquals(3, games.getAdapter().getItemCount());
        assertEquals("[Snake Run, 去玩]", Screens.texts(games.getChildAt(0)).toString().replaceAll(", [^,]*在线", ""));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip).getVisibility());

        // quit: the listener hears it, my games are refreshed, the dialog closes
        int before = refreshBroadcasts();
        dialog.findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        assertEquals("[confirm]", heard.toString());
        assertEquals(before + 1, refreshBroadcasts());
        assertFalse(dialog.isShowing());

        // a recommended game: the page is left (cancel, confirm) and the game opens
        heard.clear();
        dialog = open(main);
        games = dialog.findViewById(R.id.recycle_view);
        AppHost.settle(200);
        games.getChildAt(1).findViewById(R.id.txt_goto_play).performClick();
        assertEquals("[cancel, confirm]", heard.toString());
        assertFalse(dialog.isShowing());
        Intent open = host.nextStarted(2000);
        assertNotNull(open);
        // Bubble Pop: its page when the game is known, else the main screen that starts it
        String game = open.getData() != null ? open.getData().getLastPathSegment() : open.getStringExtra("start_game");
        assertEquals("1004", game);
    }
}
