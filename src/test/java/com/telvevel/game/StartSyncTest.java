/*
 * Checks that a change made on the content server before launch reaches the in-memory game
 * content. Logo 401's name is edited in the server's catalogue, and the app is started. The test
 * then polls until pack 4's first logo carries the new name, and checks that pack 4 still has 6
 * logos.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.telvevel.logocore.models.Game;

import contentserver.ContentServer;
import contentserver.StandIn;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening the app from its launcher syncs the content: a change on the server reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {

    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppLauncher.resetConfig();
    }

    @Test
    public void startBringsTheServersChanges() throws Exception {
        server = StandIn.start();
        // The edit is made on a Gson deep copy of the catalogue entry, which is then handed to
        // change().
        JsonObject logo = server.catalogue().get("logos", "401").deepCopy();
        logo.addProperty("name", "Zentrix Max");
        server.change("logos", logo);

        AppLauncher.start();
        // Polls rather than asserting at once because the start's sync fills Game.logos
        // asynchronously; the null and size checks keep the get(0) from failing before content
        // arrives.
        StandIn.await(() -> Game.logos != null && Game.logos.getPackLogosArray(4).size() > 0
                && "Zentrix Max".equals(Game.logos.getPackLogosArray(4).get(0).getName()));
        assertEquals(6, Game.logos.getPackLogosArray(4).size());
    }
}
