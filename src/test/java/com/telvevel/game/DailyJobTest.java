package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.Game;
import app.core.AchievementDetector;
import app.dialogs.DailyChallengeDialog2;
import com.google.gson.Gson;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.models.types.Logo;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The daily puzzle, once unlocked, opens from the home screen and is solved there. */
@RunWith(RobolectricTestRunner.class)
public class DailyJobTest {

    /** Forgets the solved daily logo and the unlock, which the singletons would carry on. */
    @After
    public void forgetProgress() {
        GameData.getInstance().reset();
        User.getInstance().reset();
        // The queue is static and would otherwise carry this test's achievements into later tests.
        AchievementDetector.pendingQueue.clear();
        // This puts back 10, the unlock count the other tests rely on, for example "Solve 10 more
        // logos".
        ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 10);
    }

    /** Starts the app with the daily puzzle unlocked from the first logo and taps its button. */
    private static void openUnlockedDaily() throws Exception {
        AppLauncher.start();
        // With 0 solved logos needed, a fresh player already has the daily unlocked.
        ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 0); // a remote config value
        AppLauncher.click(AppLauncher.find("play_daily"));
        AppLauncher.settle(2000);
    }

    @Test
    public void unlockedDailyButtonOpensThePuzzle() throws Exception {
        openUnlockedDaily();
        assertEquals("Guess today's logo", ((TextView) AppLauncher.find("requestText")).getText().toString());
        assertEquals("" + User.getInstance().getHints(), ((TextView) AppLauncher.find("hintsCount")).getText().toString());
        AppLauncher.click(AppLauncher.find("closeButton"));
        AppLauncher.settle(3000);
    }

    /**
     * Typing today's logo solves it; the result awards the daily hints, and Next closes the
     * puzzle, after which the daily button tells when the next one opens.
     */
    @Test
    public void typedDailyAnswerSolvesItAndAwardsTheDailyHints() throws Exception {
        openUnlockedDaily();
        Logo logo = Game.daily_puzzle.getLogo();
        int hints = User.getInstance().getHints();

        // Upper-casing in the root locale keeps the typed answer the same on any device locale,
        // for example a Turkish one with its dotless i.
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        assertEquals(logo.getName().toUpperCase(Locale.ROOT), ((TextView) AppLauncher.find("dialog_cha_title_text")).getText().toString());
        // Exactly the configured daily amount is added: with 20 hints and a daily amount of, say,
        // 3, the count becomes 23.
        assertEquals(hints + ConfigManager.getInstance().getDailyHintsAmount(), User.getInstance().getHints());

        AppLauncher.click(AppLauncher.find("next_lgo_button"));
        AppLauncher.settle(1500);
        // A null here means the puzzle's dialog has left the screen.
        assertEquals(null, AppLauncher.find("requestText"));
        AppLauncher.click(AppLauncher.find("play_daily"));
        AppLauncher.settle(3000); // the closed dialogs' windows go before the next test
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The next Daily Puzzle unlocks in"));
    }

    /**
     * The daily puzzle's rules: it unlocks at the configured count of solved logos, stays open
     * until today's logo is solved, and the next one is due within a day.
     */
    @Test
    public void dailyUnlocksAtTheSolvedCountAndIsDueAgainWithinADay() throws Exception {
        AppLauncher.start();
        DailyPuzzleViewModel daily = Game.daily_puzzle;
        Gson gson = new Gson();
        // updateFrom merges a User parsed from JSON that holds only the solved count. 9 is one
        // under the unlock amount of 10, so the daily is neither unlocked nor available.
        User.getInstance().updateFrom(gson.fromJson("{\"spStats\":{\"logosSolved\":9}}", User.class));
        assertFalse(daily.isDailyUnlocked());
        assertFalse(daily.isDailyAvailable());
        User.getInstance().updateFrom(gson.fromJson("{\"spStats\":{\"logosSolved\":10}}", User.class));
        // At exactly 10 it opens, so the count only has to reach the threshold, not exceed it.
        assertTrue(daily.isDailyAvailable());

        KBGameData.setLogoSolved(daily.getLogo());
        // Solving today's logo makes the daily unavailable, but it stays unlocked.
        assertFalse(daily.isDailyAvailable());
        assertTrue(daily.isDailyUnlocked());
        long seconds = daily.getTimeUntilNextDaily();
        // The wait is above 0 and at most 24 × 3600 = 86,400 s.
        assertTrue(seconds > 0 && seconds <= 24 * 3600);
        // A fresh install is on daily number 0.
        assertEquals(0, daily.getDailyNumber());
    }

    /** When the next daily's time comes while the puzzle is open, the puzzle is reloaded once. */
    @Test
    public void openPuzzleIsReloadedOnceWhenTheNextDailyIsDue() throws Exception {
        openUnlockedDaily();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) AppLauncher.top())
                .getSupportFragmentManager().findFragmentByTag(DailyChallengeDialog2.TAG);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Moving the stored first day back by one makes the next daily due now, without waiting a
        // real day.
        prefs.edit().putLong("daily_puzzle_first_day", prefs.getLong("daily_puzzle_first_day", 0) - 1).commit();
        AppLauncher.settle(1000);
        // The holder is taken after one second and compared after another. The same instance both
        // times shows the puzzle was reloaded once, not on every check.
        Object reloaded = dialog.getChildFragmentManager().findFragmentByTag("LogoDailyViewHolder");
        AppLauncher.settle(1000);

        assertTrue(reloaded != null && reloaded == dialog.getChildFragmentManager().findFragmentByTag("LogoDailyViewHolder"));
    }

    /** A clock set back (or a west time-zone change) on the first day still gives today's logo. */
    @Test
    public void dailyBeforeTheStoredFirstDayStillHasALogo() throws Exception {
        AppLauncher.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        long firstDay = prefs.getLong("daily_puzzle_first_day", 0);
        // One day ahead puts today before the stored first day, as a clock set back would.
        // update() must still pick a logo.
        prefs.edit().putLong("daily_puzzle_first_day", firstDay + 1).commit();
        Game.daily_puzzle.update();
        assertNotNull(Game.daily_puzzle.getLogo());
    }
}
