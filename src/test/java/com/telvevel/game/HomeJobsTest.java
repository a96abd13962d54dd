package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import app.core.LanguageItem;
import app.config.AppConfig;
import com.telvevel.logocore.models.config.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the home screen's daily, stats and settings buttons, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** Taps the home screen's view with this id name and lets the app settle. */
    private static void tap(String id) throws Exception {
        AppLauncher.click(AppLauncher.find(id));
        AppLauncher.settle(1500);
    }

    private static String text(String id) {
        TextView view = (TextView) AppLauncher.find(id);
        assertNotNull(id + " shown", view);
        return view.getText().toString();
    }

    /** J52: the stats icon opens the statistics of a fresh player. */
    @Test
    public void statsButtonShowsPlayerStatistics() throws Exception {
        AppLauncher.start();
        tap("stats_button");
        assertEquals("0.0%", text("statsPercentage"));
        assertEquals("0", text("statsLevel"));
    }

    /** J49: while locked, the daily button says how many logos are still to solve. */
    @Test
    public void lockedDailyButtonTellsWhenItOpens() throws Exception {
        AppLauncher.start();
        tap("play_daily");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Solve 10 more logos to unlock"));
    }

    /** J65, J68: settings opens, and with localizations on it lists the content's languages. */
    @Test
    public void settingsListsTheLanguagesTheAppHas() throws Exception {
        AppLauncher.start();
        ConfigManager.getInstance().setBoolean("localizations_enabled", true); // a remote config value
        tap("settings_button");
        Spinner languages = (Spinner) AppLauncher.find("languageSpinner");
        assertEquals(1, languages.getCount());
        assertEquals("English", ((LanguageItem) languages.getItemAtPosition(0)).getName());
    }

    /** J66: the settings' sound switch turns the game sounds off and says so. */
    @Test
    public void soundSwitchTurnsSoundsOff() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("soundToggleButton");
        assertEquals("Sound: Off", text("soundToggleText"));
        assertTrue(!AppConfig.getInstance().isSoundEnabled());
    }
}
