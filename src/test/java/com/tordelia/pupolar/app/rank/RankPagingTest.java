/*
 * Checks how the global rank tab merges pages. globalTab opens RankActivity straight from an
 * intent and picks the fragment whose rankCategory is 1. It waits until that fragment's first page
 * has landed as rows or as the no-data text. The first test then feeds hand-built RankResult pages
 * to showRankData and calls showNoData directly. Repeated pages, an earlier page, a page past the
 * total and a no-data call must all leave the rows as they are. The second test checks the empty
 * state of a game without scores.
 */
package com.tordelia.pupolar.app.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.game.gameweb.RankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rank tab's paging rules: each page is taken once and in order, and an empty game shows no data. */
@RunWith(RobolectricTestRunner.class)
public class RankPagingTest {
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

    private RankCommonFragment globalTab(String gameId) throws Exception {
        Intent intent = new Intent(AppHost.app(), RankActivity.class).putExtra("gameId", gameId).putExtra("gameName", "game");
        Activity rank = host.start(intent);
        for (Fragment fragment : ((FragmentActivity) rank).getSupportFragmentManager().getFragments()) {
            // Category 1 is the global tab, the same value the friends test contrasts with
            // category 2; the getArguments result is used without a null check.
            if (fragment instanceof RankCommonFragment && fragment.getArguments().getInt("rankCategory") == 1) {
                // its first page is in: rows, or the no-data state
                View root = fragment.getView();
                String noData = fragment.getString(R.string.no_data_tips);
                // Either outcome ends the wait, because an empty game never fills the list but
                // does show the no-data tips in the loading view.
                assertTrue(PlayHost.waitFor(() -> ((RecyclerView) root.findViewById(R.id.list_rank)).getAdapter().getItemCount() > 0
                        || Screens.texts(root.findViewById(R.id.loading_view)).contains(noData), 8000));
                return (RankCommonFragment) fragment;
            }
        }
        // Reached when none of the activity's fragments is a RankCommonFragment of category 1.
        throw new AssertionError("no global tab");
    }

    /**
     * Every item gets the score "1", and page and total are copied as given, so a test controls
     * only the names and the paging numbers.
     */
    private static RankResult page(int page, int total, String... names) {
        List<RankItem> items = new ArrayList<>();
        for (String name : names) {
            RankItem item = new RankItem();
            item.setNickName(name);
            item.setScore("1");
            items.add(item);
        }
        RankResult result = new RankResult();
        result.setItems(items);
        result.setPage(page);
        result.setTotal(total);
        return result;
    }

    @Test
    public void pagesAreAppendedOnceInOrderAndLaterEmptyAnswersKeepTheRows() throws Exception {
        // Snake Run has one player on the stand-in: Mika
        RankCommonFragment tab = globalTab("1002");
        RecyclerView list = tab.getView().findViewById(R.id.list_rank);
        // Only the first text of the list is compared, so other texts in the row do not matter.
        assertEquals(Collections.singletonList("Mika"), Screens.texts(list).subList(0, 1));
        assertEquals(1, list.getAdapter().getItemCount());

        // Worked case: Mika from page 1 plus B and C from page 2 gives 3 rows. The second copy of
        // page 2 and the earlier page 1 with X must not add to that, so the count stays 3.
        tab.showRankData(page(2, 3, "B", "C"));
        tab.showRankData(page(2, 3, "B", "C"));
        tab.showRankData(page(1, 3, "X"));
        // Settling lets any posted adapter updates run before the count is read.
        AppHost.settle(50);
        assertEquals(3, list.getAdapter().getItemCount());
        // Page 4 is past the total of 3, and the no-data call that follows must not hide or clear
        // the 3 rows already shown.
        tab.showRankData(page(4, 3, "Z"));
        tab.showNoData();
        AppHost.settle(50);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aGameNobodyPlayedShowsTheNoDataState() throws Exception {
        // Bubble Pop has no players on the stand-in
        RankCommonFragment tab = globalTab("1004");
        // With no rows, the list is hidden and the loading view stays up carrying the no-data
        // text.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.list_rank).getVisibility());
        View loading = tab.getView().findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(Screens.texts(loading).contains(tab.getString(R.string.no_data_tips)));
        assertTrue(host.server.received("game/ranking").size() >= 1);
    }
}
