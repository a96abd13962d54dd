package com.telvevel.game;

import com.google.gson.JsonParser;

import contentserver.ContentServer;
import contentserver.StandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J129: the login at start saves the player's progress on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSyncTest {

    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppLauncher.resetConfig();
    }

    @Test
    public void startsLoginSavesTheProgress() throws Exception {
        server = StandIn.start();
        AppLauncher.start();
        // The server counts the players whose game data it holds in its per-type statistics.
        StandIn.await(() -> playersWithProgress() == 1);
    }

    private int playersWithProgress() {
        try (InputStream in = new URL(server.getBaseUrl() + "v1/content?since=0").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("typesStats").get(0).getAsJsonObject().get("total").getAsInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
