package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.context.SoundIds;
import app.core.LanguageItem;
import app.core.LocaleHelper;
import app.core.GameResetHelper;
import app.core.SoundManager;
import app.core2.ApiUrls;
import app.core2.AppState;
import app.config.AppConfig;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.WikiActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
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

    /**
     * A missing view fails with "<id> shown" instead of a NullPointerException.
     */
    private static String text(String id) {
        TextView view = (TextView) AppLauncher.find(id);
        assertNotNull(id + " shown", view);
        return view.getText().toString();
    }

    /** The stats icon opens the statistics of a fresh player. */
    @Test
    public void statsButtonShowsPlayerStatistics() throws Exception {
        AppLauncher.start();
        tap("stats_button");
        // A fresh player has solved nothing, so the percentage is 0.0%.
        assertEquals("0.0%", text("statsPercentage"));
        assertEquals("1", text("statsLevel")); // levels count from 1
    }

    /** While locked, the daily button says how many logos are still to solve. */
    @Test
    public void lockedDailyButtonTellsWhenItOpens() throws Exception {
        AppLauncher.start();
        tap("play_daily");
        // 10 is the default unlock count, and a fresh player has solved none.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Solve 10 more logos to unlock"));
    }

    /**
     * With localizations on, the language picked in the settings' spinner re-creates
     * the screen in that language, the spinner showing it.
     */
    @Test
    public void pickedLanguageShowsOnScreen() throws Exception {
        // These are set before start(), so the settings offer English and German.
        ConfigManager.getInstance().setBoolean("localizations_enabled", true); // remote config values
        ConfigManager.getInstance().setString("localization_languages", "en,de");
        try {
            AppLauncher.start();
            tap("settings_button");
            assertEquals("Sound: On", text("soundToggleText"));
            AppLauncher.click(AppLauncher.find("languageSpinner"));
            AppLauncher.settle(500);
            // The language is picked by its name as shown in the spinner's list.
            AppLauncher.click(AppLauncher.find("Deutsch"));
            try {
                AppLauncher.settle(1500);
            } catch (NullPointerException e) {
                // Robolectric's recreate ends by focusing the new window, which the paused frames
                // have not laid out yet; the new screen is up by then.
            }
            AppLauncher.settle(1500);
            // The German text shows that the screen was re-created in the new language.
            assertEquals("Löse 10 Logos zum Freischalten", text("daily_hints_text"));
            tap("settings_button");
            assertEquals("Ton: An", text("soundToggleText"));
            Spinner languages = (Spinner) AppLauncher.find("languageSpinner");
            assertEquals("de", ((LanguageItem) languages.getSelectedItem()).getCode());
        } finally {
            AppLauncher.resetConfig();
            // LocaleHelper keeps the chosen language in a static field. Setting "UNSET" back keeps
            // later tests from running in German.
            Field language = LocaleHelper.class.getDeclaredField("language");
            language.setAccessible(true);
            language.set(null, "UNSET");
        }
    }

    /** The settings' sound switch turns the game sounds off and says so. */
    @Test
    public void soundSwitchTurnsSoundsOff() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("soundToggleButton");
        assertEquals("Sound: Off", text("soundToggleText"));
        assertTrue(!AppConfig.getInstance().isSoundEnabled());
    }

    /** The offline mode dialog from the settings switches offline mode on. */
    @Test
    public void offlineModeSwitchesOn() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("offlineModeButton");
        // actionButton confirms the offline mode dialog.
        tap("actionButton");
        assertTrue(AppConfig.getInstance().isOfflineModeOn());
        assertEquals("Offline mode: On", text("offlineModeText"));
    }

    /** The privacy policy opens in the app's web page screen. */
    @Test
    public void privacyPolicyOpensInWikiActivity() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("privacyPolicyButton");
        assertTrue(AppLauncher.top() instanceof WikiActivity);
        // The screen gets the policy address from the config through the "link" extra.
        assertEquals(ConfigManager.getInstance().getPrivacyPolicyUrl(), AppLauncher.top().getIntent().getStringExtra("link"));
        assertEquals("Privacy Policy", text("wikiTitle"));
    }

    /** Help shows how to play. */
    @Test
    public void helpShowsHowToPlay() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        tap("helpButton");
        assertEquals("How to play", text("title"));
    }

    /** Report a problem opens a mail draft to the support address. */
    @Test
    public void reportProblemOpensMailToSupport() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        AppLauncher.click(AppLauncher.find("reportProblemButton"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The support address must be the first recipient.
        assertEquals(ConfigManager.getInstance().getSupportEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Reset, confirmed twice, gives back a fresh player. */
    @Test
    public void resetConfirmedTwiceClearsProgress() throws Exception {
        AppLauncher.start();
        // Spending 5 hints gives the reset something to clear.
        User.getInstance().deductHints(5, "reveal");
        tap("settings_button");
        tap("resetButton");
        tap("positiveButton");
        // After the first confirmation nothing is wiped yet, so the spent hints are still counted.
        assertTrue(User.getInstance().getHintsSpent() >= 5);
        tap("positiveButton");
        // The extra wait lets the reset finish before the checks.
        AppLauncher.settle(3000);
        assertEquals(0, User.getInstance().getHintsSpent());
        // A fresh player starts with 20 hints.
        assertEquals("20", text("primary_hints_number"));
    }

    /** The store button opens the app's store page; restore is hidden, nothing to restore. */
    @Test
    public void storeButtonOpensTheAppsStorePage() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        AppLauncher.click(AppLauncher.find("openStoreButton"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address ends with details?id= and this app's package.
        assertTrue(store.getDataString().endsWith("details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        assertNull(AppLauncher.find("restorePurchaseButton")); // billing has nothing to restore
    }

    /** The ads switch turns ads off; ten taps on the hidden trigger turn test ads on. */
    @Test
    public void adsSwitchAndHiddenAdsTesting() throws Exception {
        AppLauncher.start();
        tap("settings_button");
        try {
            tap("adsToggleButton");
            assertEquals("Ads: Off", text("adsToggleText"));
            assertFalse(AppConfig.getInstance().isAdsEnabled());
        } finally {
            AppConfig.getInstance().setAdsEnabled(true); // the singleton outlives the test
        }
        // Exactly ten taps on the trigger turn ads testing on.
        for (int i = 0; i < 10; i++) {
            AppLauncher.click(AppLauncher.find("adsTestTrigger"));
        }
        assertTrue(AppState.isAdsTestingEnabled());
        assertEquals("Ads testing enabled", ShadowToast.getTextOfLatestToast());
    }

    /** Twitter opens the follow page, image credits the credits page (both set by config). */
    @Test
    public void twitterAndImageCreditsOpenTheirPages() throws Exception {
        AppLauncher.start();
        ConfigManager.getInstance().setString("twitter_screen_name", "logoquiz"); // remote config values
        ConfigManager.getInstance().setBoolean("image_credits", true);
        try {
            tap("settings_button");
            AppLauncher.click(AppLauncher.find("twitterButton"));
            Intent twitter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The follow address is built from the configured screen name.
            assertEquals("https://twitter.com/intent/follow?screen_name=logoquiz", twitter.getDataString());
            AppLauncher.click(AppLauncher.find("imageCreditsButton"));
            Intent credits = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, credits.getAction());
            assertEquals(ApiUrls.imageCreditsUrl, credits.getDataString());
        } finally {
            ConfigManager.getInstance().setString("twitter_screen_name", "");
            ConfigManager.getInstance().setBoolean("image_credits", false);
        }
    }

    /** The menu key opens the hints shop; achievements in the settings list the badges. */
    @Test
    public void menuKeyOpensHintsShopAndAchievementsShowBadges() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();
        // The menu key's release is sent straight to onKeyUp.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AppLauncher.settle(1500);
        assertEquals("" + User.getInstance().getHints(), text("hints_count"));
        tap("settings_button");
        tap("achievementsButton");
        // Achievements open as the dialog tagged "PackTypeListDialog".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PackTypeListDialog"));
    }

    /** The sound switch's rule: a loaded game sound plays while sound is on, and not while off. */
    @Test
    public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
        AppLauncher.start();
        SoundManager sounds = SoundManager.getInstance();
        // soundPool is private, so the pool is reached by reflection to get its shadow.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(sounds));
        // The rule is about a loaded sound, so the pool reports this one as loaded first.
        pool.notifyResourceLoaded(SoundIds.shared_sound_first, true);
        try {
            AppConfig.getInstance().setSoundEnabled(false);
            sounds.play(SoundIds.shared_sound_first);
            assertFalse(pool.wasResourcePlayed(SoundIds.shared_sound_first));
        } finally {
            // Sound is switched back on even if the check fails, since the singleton outlives the
            // test.
            AppConfig.getInstance().setSoundEnabled(true);
        }
        // With sound back on, the same sound now plays.
        sounds.play(SoundIds.shared_sound_first);
        assertTrue(pool.wasResourcePlayed(SoundIds.shared_sound_first));
    }

    /** The reset's rule: the local wipe forgets solved logos and spent hints. */
    @Test
    public void localResetForgetsSolvedLogosAndHints() throws Exception {
        Activity activity = AppLauncher.start();
        // Today's daily logo serves here as a logo to solve.
        Logo logo = Game.daily_puzzle.getLogo();
        KBGameData.setLogoSolved(logo);
        User.getInstance().deductHints(5, "reveal");

        // blockingSubscribe runs the reset to its end on this thread before the checks.
        GameResetHelper.createLocalReset(activity).blockingSubscribe();
        assertFalse(logo.isSolved());
        assertEquals(0, User.getInstance().getHintsSpent());
    }
}
