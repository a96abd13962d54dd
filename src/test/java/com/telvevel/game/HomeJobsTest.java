package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.LanguageItem;
import app.config.AppConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.WikiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("1", text("statsLevel")); // levels count from 1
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

    /** J69: the offline mode dialog from the settings switches offline mode on. */
    @Test
    public void offlineModeSwitchesOn() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("offlineModeButton");
        tap("actionButton");
        assertTrue(AppConfig.getInstance().isOfflineModeOn());
        assertEquals("Offline mode: On", text("offlineModeText"));
    }

    /** J73: the privacy policy opens in the app's web page screen. */
    @Test
    public void privacyPolicyOpensInWikiActivity() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("privacyPolicyButton");
        assertTrue(AppLauncher.top() instanceof WikiActivity);
        assertEquals(ConfigManager.getInstance().getPrivacyPolicyUrl(), AppLauncher.top().getIntent().getStringExtra("link"));
        assertEquals("Privacy Policy", text("wikiTitle"));
    }

    /** J74: help shows how to play. */
    @Test
    public void helpShowsHowToPlay() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("helpButton");
        assertEquals("How to play", text("title"));
    }

    /** J75: report a problem opens a mail draft to the support address. */
    @Test
    public void reportProblemOpensMailToSupport() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        AppLauncher.click(AppLauncher.find("reportProblemButton"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(ConfigManager.getInstance().getSupportEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** J70: reset, confirmed twice, gives back a fresh player. */
    @Test
    public void resetConfirmedTwiceClearsProgress() throws Exception {
        AppLauncher.start();
        User.getInstance().deductHints(5, "reveal");
        tap("settings_button");
        tap("resetButton");
        tap("positiveButton");
        assertTrue(User.getInstance().getHintsSpent() >= 5);
        tap("positiveButton");
        AppLauncher.settle(3000);
        assertEquals(0, User.getInstance().getHintsSpent());
        assertEquals("20", text("primary_hints_number"));
    }

    /** J78: the store button opens the app's store page. */
    @Test
    public void storeButtonOpensTheAppsStorePage() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        AppLauncher.click(AppLauncher.find("openStoreButton"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
    }
}
