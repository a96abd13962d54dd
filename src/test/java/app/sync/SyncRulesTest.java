package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core2.AppState;
import app.download.PackDownloader;

import com.google.gson.JsonObject;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.KBLogoData;
import com.telvevel.logocore.models.types.Pack;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sync rules: a content sync asks only for what changed since the last one and flags packs it
 * newly enables; progress from the server merges with the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void laterSyncBringsOnlyTheChangesSinceTheLast() throws Exception {
        ContentServer server = StandIn.start();
        try {
            StandIn.initModels();
            StandIn.syncContent(() -> Game.packs.getPack(4) != null);
            assertFalse(Pack.hasNewFlag(4)); // the first sync flags nothing
            PackDownloader.getInstance().markDownloaded(4);
            PackDownloader.getInstance().markDownloaded(5);

            JsonObject logo = server.catalogue().get("logos", "501").deepCopy();
            logo.addProperty("name", "Vexel Pro");
            server.change("logos", logo);
            JsonObject daily = server.catalogue().get("packs", "91").deepCopy();
            daily.addProperty("enabled", "y");
            server.change("packs", daily);
            StandIn.syncContent(() -> "Vexel Pro".equals(Game.logos.getPackLogosArray(5).get(0).getName()));

            // Pack 4 did not change, so it was not sent again and stays downloaded; pack 5's
            // changed logo may need a new image, so it is to be downloaded again.
            assertTrue(PackDownloader.getInstance().isDownloaded(4));
            assertFalse(PackDownloader.getInstance().isDownloaded(5));
            assertTrue(Pack.hasNewFlag(91));
            assertFalse(Pack.hasNewFlag(5));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverProgressMergesWithTheDevices() {
        KBGameData local = GameData.getInstance().getKBGameData();
        local.getOrCreateLogoData(401, 4).setSolved(true);
        KBLogoData hinted = local.getOrCreateLogoData(402, 4);
        hinted.setHints(1);
        hinted.setClues(1);

        KBGameData server = new KBGameData();
        server.getOrCreateLogoData(402, 4).setHints(2);
        server.getOrCreateLogoData(402, 4).setClues(2);
        server.getOrCreateLogoData(403, 4).setSolved(true);
        GameData.getInstance().updateKBGameData(server);

        assertTrue(local.getLogosById().get(401).isSolved());
        assertEquals(2, hinted.getHints());
        assertEquals(3, hinted.getClues());
        assertFalse(hinted.isSolved());
        assertTrue(local.getLogosById().get(403).isSolved());
    }

    /** A like or dislike given while the events are being sent stays queued for the next send. */
    @Test
    public void eventQueuedDuringTheSendIsKept() throws Exception {
        ContentServer server = StandIn.start();
        try {
            StandIn.initModels();
            AppState.logLike(401);
            new EventsSynchronizer().syncForced();
            while (server.events().isEmpty()) {
                Thread.sleep(20); // the main thread, where the send completes, is not run meanwhile
            }
            AppState.logDislike(402);
            StandIn.await(() -> AppState.getLikedIds().length() == 0);
            assertEquals(1, AppState.getDislikedIds().length());
        } finally {
            server.stop();
        }
    }
}
