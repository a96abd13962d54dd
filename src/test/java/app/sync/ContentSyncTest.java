package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core2.AppState;
import app.db.DatabaseProvider;

import com.google.gson.JsonObject;
import com.telvevel.logocore.models.Game;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A content sync writes the server's catalogue to the database and reloads the view models. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    /**
     * Set in setUp, read by the test to change the catalogue, and stopped in tearDown.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initModels();
    }

    @After
    public void tearDown() {
        // Runs in @After, so the server stops even when an assertion fails.
        server.stop();
    }

    @Test
    public void syncFillsTheModelsAndLaterSyncsBringTheChanges() {
        // Pack 4 is absent before the sync, so its presence afterwards comes from the server.
        assertNull(Game.packs.getPack(4));
        StandIn.syncContent(() -> Game.packs.getPack(4) != null);
        assertEquals(1, Game.packs.getPacksListByType(3).size());
        assertEquals(2, Game.packs.getPack(6).getTid());
        assertEquals(6, Game.logos.getPackLogosArray(4).size());
        assertEquals("Zentrix", Game.logos.getPackLogosArray(4).get(0).getName());
        // The number of logo change rows after the first sync; the second sync must raise it.
        int firstTime = AppState.countChanges(DatabaseProvider.LOGO_CHANGES);
        assertTrue(firstTime > 0);

        // The edit is made on a copy; server.change is what puts the renamed logo into the
        // catalogue.
        JsonObject logo = server.catalogue().get("logos", "401").deepCopy();
        logo.addProperty("name", "Zentrix Max");
        server.change("logos", logo);
        StandIn.syncContent(() -> "Zentrix Max".equals(Game.logos.getPackLogosArray(4).get(0).getName()));
        // Still 6 logos, so the changed logo replaced its old row instead of being added beside
        // it.
        assertEquals(6, Game.logos.getPackLogosArray(4).size());
        assertTrue(AppState.countChanges(DatabaseProvider.LOGO_CHANGES) > firstTime);
    }
}
