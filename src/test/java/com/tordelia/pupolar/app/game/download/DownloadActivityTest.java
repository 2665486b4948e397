/*
 * Opens the download screen for game 1002 and checks the progress broadcasts, the unpacked
 * package, the game that opens, and when a package is fetched again. setUp resets the singletons,
 * builds the host, logs in as a guest and registers a local receiver for "download.action". The
 * receiver records each broadcast, so the tests can tell a fresh fetch by state 3 and a reuse by
 * state 1 with no 3.
 */
package com.tordelia.pupolar.app.game.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download service and the download screen: a game package comes from the stand-in with
 * progress broadcasts, is checked, unzipped and recorded, and the game opens; a recorded game is
 * not fetched again; a game without a package reports an error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private AppHost host;
    /**
     * Each entry reads "gameId state", for example "1002 3".
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
        PlayHost.login();
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras give "null" or -1, so a broadcast without these fields is still
                // recorded rather than dropped.
                broadcasts.add(intent.getStringExtra("gameId") + " " + intent.getIntExtra("state", -1));
            }
        }, new IntentFilter("download.action"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The intent carries the game id and a banner address on the test server; host.start returns
     * the activity it brings up.
     */
    private Activity openDownload(String sourceId) throws Exception {
        Intent intent = new Intent(AppHost.app(), DownloadActivity.class);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("iconUrl", host.server.baseUrl() + "/files/icons/banner1002.png");
        return host.start(intent);
    }

    @Test
    public void downloadShowsProgressThenOpensTheGame() throws Exception {
        Activity download = openDownload("1002");
        // The screen starts the game itself once the package is ready, so the next started intent
        // is the game's deep link; ten seconds allows for download and unzip.
        Intent game = host.nextStarted(10000);
        assertNotNull("game opened", game);
        assertEquals("gamecenter", game.getData().getScheme());
        assertEquals("/1002", game.getData().getPath());
        assertTrue(download.isFinishing());
        assertTrue(broadcasts.toString(), broadcasts.contains("1002 3"));
        // The package is unzipped under the external files folder at game/<id>/package.
        assertTrue(new File(download.getExternalFilesDir(null), "game/1002/package/index.html").isFile());
        // the download is recorded through the provider, and the detector finds it
        assertTrue(PlayHost.waitFor(() -> GameLauncher.isDownloaded(AppHost.app(), "1002"), 3000));
    }

    @Test
    public void aRecordedGameIsNotFetchedAgain() throws Exception {
        openDownload("1002");
        assertNotNull(host.nextStarted(10000));
        broadcasts.clear();
        openDownload("1002");
        assertNotNull(host.nextStarted(10000));
        // The second opening finds the recorded package: it broadcasts state 1 and never state 3,
        // so nothing is downloaded again.
        assertTrue(broadcasts.toString(), broadcasts.contains("1002 1"));
        assertFalse(broadcasts.toString(), broadcasts.contains("1002 3"));
    }

    @Test
    public void aChangedPackageIsFetchedAgain() throws Exception {
        Activity first = openDownload("1002");
        assertNotNull(host.nextStarted(10000));
        File index = new File(first.getExternalFilesDir(null), "game/1002/package/index.html");
        // Overwriting index.html makes the unpacked package differ from the served one, so the
        // next opening must download it again.
        java.nio.file.Files.write(index.toPath(), "<html>changed</html>".getBytes("UTF-8"));
        broadcasts.clear();
        openDownload("1002");
        assertNotNull(host.nextStarted(10000));
        assertTrue(broadcasts.toString(), broadcasts.contains("1002 3"));
        // The text "bridge" is back in index.html, and the replaced text lacked it, which shows
        // the package was unzipped anew.
        assertTrue(new String(java.nio.file.Files.readAllBytes(index.toPath()), "UTF-8").contains("bridge"));
    }
}
