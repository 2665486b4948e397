/*
 * Checks that loading battle emojis after a guest login fills the manager's list with three items,
 * each picture saved as a file under an emoji folder, and that a second load reuses those files.
 * PlayHost.reset clears the per-process singletons before the AppHost is built, because the host
 * binds services that take them when they are created.
 */
package com.tordelia.pupolar.app.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The battle emojis: the list comes from the stand-in, each picture is downloaded once and cached. */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void emojisAreDownloadedCachedAndReusedWithoutFetchingAgain() throws Exception {
        PlayHost.login();
        final EmojiManager emojis = EmojiManager.getInstance(AppHost.app());
        emojis.loadEmojis();
        // getEmojis stays null until the load finishes, so the wait polls it while running the
        // main looper and fails after eight seconds.
        assertTrue(PlayHost.waitFor(() -> emojis.getEmojis() != null, 8000));
        List<EmojiManager.EmojiItem> items = emojis.getEmojis();
        assertEquals(3, items.size());
        File first = new File(items.get(0).localPath);
        assertTrue(first.getPath(), first.isFile() && first.getPath().contains("/emoji/"));
        assertEquals(2, items.get(2).property);

        // a later load reuses the cached pictures
        long written = first.lastModified();
        // Moving the file's time back a minute marks it: a fresh download would rewrite the file
        // with a new time, so finding the moved-back time after the reload shows the cached
        // picture was reused.
        first.setLastModified(written - 60000);
        emojis.loadEmojis();
        // A check that never holds makes waitFor simply run the looper for the full 1.5 seconds,
        // giving the second load time to finish.
        PlayHost.waitFor(() -> false, 1500);
        assertEquals(3, emojis.getEmojis().size());
        assertEquals(written - 60000, new File(emojis.getEmojis().get(0).localPath).lastModified());
    }
}
