package com.tordelia.pupolar.app.model.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gameweb.record.RecordRunnable;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "My games" through GamesRepository against the stand-in: the signed-in player's games are
 * synced into the store and read back from it, another player's come straight from the server,
 * and each load answers the callback it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesRepositoryTest {
    private AppHost host;
    private GamesRepository repository;

    /** Collects the answers a load gives its callback. */
    private static class Answers implements GamesRepositoryContract.MyGamesCallback {
        final List<MyGameBundle> got = new ArrayList<>();
        int calls;

        @Override
        public void onLoaded(MyGameBundle result) {
            calls++;
            got.add(result);
        }

        Set<String> ids() {
            Set<String> ids = new HashSet<>();
            if (got.get(0) != null && got.get(0).games != null) {
                for (MyGameResponse game : got.get(0).games) {
                    ids.add(game.getGameId());
                }
            }
            return ids;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the app's silent login with no stored account: a visitor login
        assertEquals(1, AppHost.guestLogin());
        await(() -> AccountManager.getInstance().isLoggedIn());
        repository = GamesRepository.getInstance(AppContext.application);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertTrue("timed out", condition.met());
    }

    @Test
    public void eachLoadAnswersItsOwnCallbackEvenWithNoGames() throws Exception {
        // a new visitor has played nothing; another player (seed account 10001) has two games
        Answers mine = new Answers();
        Answers luna = new Answers();
        repository.loadRemoteMyGames(mine, "");
        repository.loadRemoteMyGames(luna, "10001");
        await(() -> mine.calls > 0 && luna.calls > 0);
        AppHost.settle(300);
        assertEquals(1, mine.calls);
        assertEquals(1, luna.calls);
        assertTrue(mine.ids().isEmpty());
        assertEquals(new HashSet<>(java.util.Arrays.asList("1001", "1003")), luna.ids());
        // another player's games are not stored as the player's own
        assertTrue(MyGameDao.getMyGames(AppContext.application, AccountManager.getInstance().getAccountId() + "").isEmpty());
    }

    @Test
    public void playedGameIsSyncedIntoStoreAndReadBackLocally() throws Exception {
        // loading game 1002 is recorded on the server (event 1), which adds it to my games
        new RecordRunnable("1002", 1).run();
        await(() -> !host.server.received("log/record").isEmpty());
        Answers remote = new Answers();
        repository.loadRemoteMyGames(remote, "");
        await(() -> remote.calls > 0);
        assertEquals(java.util.Collections.singleton("1002"), remote.ids());
        MyGameResponse stored = MyGameDao.getMyGames(AppContext.application, AccountManager.getInstance().getAccountId() + "").get(0);
        assertEquals("1002", stored.getGameId());
        assertTrue(stored.getMySelf().getUpdateTime() > 0);

        Answers local = new Answers();
        repository.loadLocalMyGames(local, AccountManager.getInstance().getAccountId() + "");
        await(() -> local.calls > 0);
        assertEquals(java.util.Collections.singleton("1002"), local.ids());
        assertNotNull(local.got.get(0).gamesByPackage);
        assertEquals(1, local.got.get(0).gamesByPackage.size());
    }
}
