package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.matches.MPPlayFragment;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import matchserver.StandInServers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-alone multiplayer edition: when the setting says so, the launcher opens the
 * multiplayer activity, into the matches lobby (signed in as a guest).
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneMultiplayerTest {

    @Rule
    public final StandInServers servers = new StandInServers();

    @After
    public void tearDown() throws Exception {
        // The config is a shared singleton; without the reset, standalone mode would still be on
        // in the next test.
        AppLauncher.resetConfig();
    }

    @Test
    public void launcherOpensTheLobby() throws Exception {
        ConfigManager.getInstance().setBoolean("multiplayer_standalone_mode", true);
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();
        assertEquals(MPMainActivity.class, activity.getClass());
        // Up to 40 rounds of settle(500), so about 20 seconds for the lobby's wins counter to
        // appear.
        for (int i = 0; i < 40 && AppLauncher.find("winsText") == null; i++) {
            // The sign-in choice shows when the play screen opens before the background guest
            // sign-in has finished: the person plays as a guest.
            if (AppLauncher.find("playAsGuestText") != null) {
                AppLauncher.find("playAsGuestText").performClick();
            }
            AppLauncher.settle(500);
        }
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        assertNotNull(play.getChildFragmentManager().findFragmentByTag("MatchesFragment"));
        // A fresh guest has no wins yet.
        assertEquals("0", ((android.widget.TextView) AppLauncher.find("winsText")).getText().toString());
    }
}
