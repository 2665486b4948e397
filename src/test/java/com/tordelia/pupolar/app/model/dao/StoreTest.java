/*
 * Checks the DAO layer over the app's content store under Robolectric with AppHost's server. Games
 * and banners fetched by GamesRepository are stored, and its local loaders then serve the same
 * contents back. Battle records are counted per rival and cleared at logout, and download records
 * keep one row per source id, with a quoted id handled by the filter. The game-running flag
 * round-trips through the provider. The asynchronous checks poll with AppHost.settle until the
 * store or callback delivers, or a deadline passes.
 */
package com.tordelia.pupolar.app.model.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.DownloadInfo;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.repository.GamesRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's store behind GameCenterContentProvider as its DAOs use it: games of the home page,
 * battle records, downloads and the cross-process memory flag.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * One host per test, built in setUp and stopped in tearDown; the banner test reads the
     * requests its server recorded.
     */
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
    public void homePageFromServerIsKeptAndServedFromTheStore() throws Exception {
        GamesRepository repository = GamesRepository.getInstance(AppContext.application);
        repository.loadRemoteGames();
        // Waits up to 8 s, polling every 100 ms, for the first stored game; the extra 300 ms lets
        // later rows land before the full list is read.
        long end = System.currentTimeMillis() + 8000;
        while (GameDao.getGames(AppContext.application).isEmpty() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        AppHost.settle(300);
        List<String> stored = new ArrayList<>();
        for (GameInfo2 game : GameDao.getGames(AppContext.application)) {
            stored.add(game.getSourceId());
        }
        assertFalse(stored.isEmpty());
        // A lookup by source id returns the stored game's name.
        assertEquals("Block Stack", GameDao.getGame(AppContext.application, "1001").getName());

        // A one-element array lets the callback lambda hand back its snapshot, and the loop polls
        // for it for up to 5 s.
        final GameListSnapshot[] local = {null};
        repository.loadHomePage(snapshot -> local[0] = snapshot);
        end = System.currentTimeMillis() + 5000;
        while (local[0] == null && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        List<String> served = new ArrayList<>();
        for (com.tordelia.pupolar.app.model.bean.GameGroup group : local[0].groups) {
            for (GameInfo2 game : group.games) {
                // A game can appear in several groups, so served ids are deduplicated; both lists
                // are then sorted so that order does not matter.
                if (!served.contains(game.getSourceId())) {
                    served.add(game.getSourceId());
                }
            }
        }
        Collections.sort(stored);
        Collections.sort(served);
        assertEquals(stored, served);
    }

    @Test
    public void bannersFromServerAreKeptAndServedFromTheStore() throws Exception {
        GamesRepository repository = GamesRepository.getInstance(AppContext.application);
        repository.loadRemoteBanners();
        long end = System.currentTimeMillis() + 8000;
        while (BannerGameQuery.queryBannerGames(AppContext.application).isEmpty() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        List<GameInfo2> stored = BannerGameQuery.queryBannerGames(AppContext.application);
        // The expected count is the total number of games across every group in the reply the
        // server sent to the target-page request.
        JsonArray sent = host.server.received(com.tordelia.pupolar.app.model.network.ApiUrl.TARGET_PAGE_URL).get(0).reply.getAsJsonArray("data");
        int count = 0;
        for (int i = 0; i < sent.size(); i++) {
            count += sent.get(i).getAsJsonObject().getAsJsonArray("games").size();
        }
        assertEquals(count, stored.size());

        final com.tordelia.pupolar.app.model.bean.GameListResult[] local = {null};
        repository.loadLocalBanners(result -> local[0] = result);
        end = System.currentTimeMillis() + 5000;
        while (local[0] == null && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        // The local loader is expected to put every banner game into its first group.
        assertEquals(count, local[0].groups.get(0).games.size());
    }

    @Test
    public void battleRecordsCountTodaysRunAgainstARivalAndAreClearedAtLogout() throws Exception {
        BattleRecordStore records = new BattleRecordStore(AppContext.application);
        records.insertRecord("7", "s1", "1001", 2);
        // The short sleeps give each insert a distinct time, so which record is newest is well
        // defined.
        Thread.sleep(3);
        records.insertRecord("7", "s2", "1003", 4);
        Thread.sleep(3);
        records.insertRecord("7", "s3", "1003", 3);
        Thread.sleep(3);
        records.insertRecord("8", "s4", "1003", 2);
        // against 7 only the newest game's run counts (a loss and a draw); the streak spans rivals
        assertArrayEquals(new int[]{1, 2, 1}, records.getRecordCounts("7"));

        // logout(false) clears the records, so the same query then yields all zeros.
        AccountManager.getInstance().logout(false);
        assertArrayEquals(new int[]{0, 0, 0}, records.getRecordCounts("7"));
    }

    @Test
    public void downloadRecordIsOnePerGameAndFilterTakesQuotedIds() throws Exception {
        DownloadInfo first = new DownloadInfo();
        // The id contains an apostrophe, which the filter below must handle inside its quoted id
        // list.
        first.setSourceId("O'x");
        first.setMd5("aaa");
        first.setDownloadedStatus(2);
        DownloadRecordStore.saveDownloadRecord(AppContext.application, first);
        DownloadInfo again = new DownloadInfo();
        again.setSourceId("O'x");
        again.setMd5("bbb");
        again.setDownloadedStatus(2);
        // A second save for the same source id with a different md5 leaves one record, holding the
        // later md5.
        DownloadRecordStore.saveDownloadRecord(AppContext.application, again);

        List<DownloadInfo> all = DownloadRecordStore.getDownloadedRecords(AppContext.application);
        assertEquals(1, all.size());
        assertEquals("bbb", all.get(0).getMd5());
        // filterNotDownloaded returns only the ids without a downloaded record, so O'x is dropped
        // and 1002 is kept.
        assertEquals(Arrays.asList("1002"),
                DownloadRecordStore.filterNotDownloaded(AppContext.application, new String[]{"O'x", "1002"}));
    }

    @Test
    public void gameRunningFlagGoesThroughTheProvider() {
        // The flag is set and read back in both directions, so a default value alone cannot pass
        // the test.
        MemCache.setGameRunning(AppContext.application, true);
        assertTrue(MemCache.isGameRunning(AppContext.application));
        MemCache.setGameRunning(AppContext.application, false);
        assertFalse(MemCache.isGameRunning(AppContext.application));
    }
}
