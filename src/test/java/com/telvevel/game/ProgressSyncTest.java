package com.telvevel.game;

import android.os.Environment;

import app.auth.AuthManager;
import app.core.GuestSessionManager;
import app.core2.AppState;
import app.share.FacebookHelper;

import com.facebook.login.TestFacebook;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvevel.logocore.models.sync.GameData;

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
import org.robolectric.shadows.ShadowStatFs;

/** The login at start, and each leaving of the app after progress, saves it on the server. */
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

    /** Signed in with Facebook, a logo solved after the login's sync reaches the server as the app is left. */
    @Test
    public void leavingTheAppSavesNewProgress() throws Exception {
        server = StandIn.start();
        // The device has room for packs (the downloader needs 25 MiB free).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        AppLauncher.skipTutorial();
        AppLauncher.start();
        // The guest login finishes first, so the Facebook sign-in does not overlap it.
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        try {
            AppLauncher.signInWithFacebook("facebook_signin_button");
            AppLauncher.settleUntil(() -> FacebookHelper.isFacebookSessionActive() && !AuthManager.getInstance().isInProgress());
            // 0 rather than -1: the server holds stats for the player, none solved yet.
            StandIn.await(() -> logosSolved() == 0); // the login's sync has saved the player
            SolvedLogoJobsTest.solvePack4sFirstLogo();
            // Leaving the app is what sends the new solve.
            AppLauncher.leave();
            StandIn.await(() -> logosSolved() == 1);
        } finally {
            // Runs even when an await fails, so sign-in and app state do not reach later tests.
            TestFacebook.signInAs(null);
            AppState.clearAll();
            GameData.getInstance().reset(); // later tests start from no progress
        }
    }

    /** The solved-logo count the server holds for the signed-in player, or -1 before it has one. */
    private int logosSolved() {
        try (InputStream in = new URL(server.getBaseUrl() + "v1/user?authToken=" + AppState.getAuthToken()).openStream()) {
            JsonObject user = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // No spStats yet gives -1, which keeps the await at 628 waiting.
            return user.has("spStats") ? user.getAsJsonObject("spStats").get("logosSolved").getAsInt() : -1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
