package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.views.WikiActivity;

import contentserver.ContentServer;
import contentserver.StandIn;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the correct-answer screen, on the content server stand-in's pack 4. */
@RunWith(RobolectricTestRunner.class)
public class SolvedLogoJobsTest {

    private static final String WIKI = "https://en.wikipedia.org/wiki/Zentrix";

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // deepCopy leaves the catalogue's record untouched until change() replaces it with the
        // copy that has the link.
        JsonObject logo = server.catalogue().get("logos", "401").deepCopy();
        logo.addProperty("link", WIKI);
        server.change("logos", logo);
    }

    @After
    public void tearDown() throws Exception {
        GameData.getInstance().reset(); // later tests start from no progress
        // Stopped after the reset, so the reset cannot reach a server that is already gone.
        server.stop();
        AppLauncher.resetConfig();
    }

    /** Starts the app, opens pack 4 once the start's sync brought it, and solves its first logo. */
    private static void solveFirstLogo() throws Exception {
        AppLauncher.skipTutorial();
        AppLauncher.start();
        solvePack4sFirstLogo();
    }

    /** From the home screen, opens pack 4 once the start's sync brought it and solves its first logo. */
    static void solvePack4sFirstLogo() throws Exception {
        // Game.packs is filled by the start's sync; tapping earlier would find no pack 4.
        StandIn.await(() -> Game.packs != null && Game.packs.getPack(4) != null);
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        PlayJobsTest.tap("Pack 4"); // its images are fetched first
        // Up to 20 × 500 ms, about 10 s, for the pack's images to load and the grid to appear.
        for (int i = 0; i < 20 && AppLauncher.find("logosGrid") == null; i++) {
            AppLauncher.settle(500);
        }
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        // The logo is read before the tap, because its name is typed below as the answer.
        Logo logo = (Logo) logos.getItemAtPosition(0);
        AppLauncher.click(logos.getChildAt(0));
        for (int i = 0; i < 10 && AppLauncher.find("keyboard_view") == null; i++) {
            AppLauncher.settle(500);
        }
        // Locale.ROOT keeps the upper-casing independent of the device language, for example the
        // Turkish dotted i.
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        assertTrue(logo.isSolved());
    }

    /** The solved logo's Wikipedia link opens its page in the app. */
    @Test
    public void wikiLinkOpensTheLogosPage() throws Exception {
        solveFirstLogo();
        PlayJobsTest.tap("wiki_label_txt");
        Activity wiki = AppLauncher.top();
        assertTrue(wiki instanceof WikiActivity);
        assertEquals("Zentrix", ((TextView) AppLauncher.find("wikiTitle")).getText().toString());
        // The WebView shadow records the last URL that was loaded, which should be the link added
        // in setUp.
        assertEquals(WIKI, shadowOf((WebView) AppLauncher.find("wikiWebView")).getLastLoadedUrl());
    }

    /** A like given on the correct-answer screen is sent to the server when the app stops. */
    @Test
    public void likeIsUploadedWhenTheAppStops() throws Exception {
        ConfigManager.getInstance().setBoolean("like_dislike_enabled", true); // a remote config value
        solveFirstLogo();
        assertNotNull(AppLauncher.find("like_button"));
        PlayJobsTest.tap("like_button");
        // The like is only sent when the app stops, so the server has no events before this.
        AppLauncher.leave();
        StandIn.await(() -> !server.events().isEmpty());
        assertTrue(server.events().toString(), server.events().toString().contains("\"like\""));
        // 401 is the id of the logo changed in setUp.
        assertTrue(server.events().toString(), server.events().toString().contains("401"));
    }
}
