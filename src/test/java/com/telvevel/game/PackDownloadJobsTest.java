package com.telvevel.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.config.AppConfig;
import app.download.PackDownloader;

import com.telvevel.logocore.models.Game;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pack downloads from the packs list: the next pack in the background, a row's own button. */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadJobsTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The tutorial is skipped before the start so the play screens open directly.
        AppLauncher.skipTutorial();
        // An earlier test's downloads stay in the downloader's memory: read this app's own list.
        java.lang.reflect.Field instance = PackDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The config is reset because rowButtonDownloadsThePack turns on offline mode.
        AppLauncher.resetConfig();
    }

    /**
     * With the CDN out of reach, opening the packs list pre-downloads the first open
     * pack all the same, from the images that came with the app.
     */
    @Test
    public void packsListPreDownloadsTheNextPackFromBundledImages() throws Exception {
        server.stop(); // the CDN's address now answers nothing
        AppLauncher.start();
        // Not downloaded before the list opens, so the download seen below comes from the list.
        assertFalse(PackDownloader.getInstance().isDownloaded(1));
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        StandIn.await(() -> PackDownloader.getInstance().isDownloaded(1));
    }

    /** In offline mode, a pack row's download button fetches the pack from the CDN. */
    @Test
    public void rowButtonDownloadsThePack() throws Exception {
        AppLauncher.start();
        // Pack 4 must be loaded before its row can be looked for.
        StandIn.await(() -> Game.packs != null && Game.packs.getPack(4) != null);
        // toggleOfflineMode flips the setting, so it is called only when the mode is off.
        if (!AppConfig.getInstance().isOfflineMode()) {
            AppConfig.getInstance().toggleOfflineMode(); // as the settings' offline switch does
        }
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        View row = AppLauncher.find("Pack 4");
        // Climbs from the label to the list's direct child, so the button found below belongs to
        // this row.
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        View download = AppLauncher.find(row, "pack_list_item_download");
        assertNotNull(download);
        AppLauncher.click(download);
        StandIn.await(() -> PackDownloader.getInstance().isDownloaded(4));
        AppLauncher.settle(1000);
        // The row's download button goes away once the pack is stored.
        assertTrue(AppLauncher.find(row, "pack_list_item_download") == null);
    }
}
