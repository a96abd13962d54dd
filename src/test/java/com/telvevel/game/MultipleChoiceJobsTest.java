package com.telvevel.game;

import static com.telvevel.game.PlayJobsTest.tap;
import static com.telvevel.game.PlayJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.LogoPagerFragment;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Single-player play in multiple-choice mode (the configuration's A/B switch), from the app's
 * start: answering by choice, the pack result, the retake wait and the perfect-score retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceJobsTest {

    /**
     * The game data, user and config singletons outlive the activity, so each test resets them.
     */
    @After
    public void forget() throws Exception {
        AppLauncher.close();
        GameData.getInstance().reset();
        User.getInstance().reset();
        AppLauncher.resetConfig();
    }

    /**
     * Each choice is recorded, right or wrong, and the pager moves on; the last one
     * shows the pack's result (4 of 6, 66%) and its hints. The pack then waits the retry interval
     * (the retake dialog counts it down) and once it has passed a tap starts the second attempt.
     */
    @Test
    public void choicesGiveThePackResultThenTheRetakeWaits() throws Exception {
        Pack pack = openPack();
        int hints = User.getInstance().getHints();

        // 4 right of 6 logos: 4/6 = 66.67%, shown as 66%, so the value is cut, not rounded.
        answer(pack, 4);
        assertEquals("66%", text("g3"));
        assertEquals("4/6", text("h3"));
        // Completing the pack adds exactly the configured number of hints.
        assertEquals(hints + ConfigManager.getInstance().getPackCompleteHintsAmount(), User.getInstance().getHints());
        tap("c");
        assertEquals("Score: 66%", text("panic_mc_pack_score_text"));

        tap("pack 1");
        // The wait has just begun, so more than 3.5 s is left but no more than the interval. "59m"
        // shows an hour interval that has barely started.
        long left = MCGameData.calcRetakeAvailableIn(pack.getPid());
        assertTrue(left > 3500 && left <= ConfigManager.getInstance().getPackRetryInterval());
        assertTrue(text("timerView").startsWith("59m "));
        tap("closeButton");
        // Closing the retake dialog does not start an attempt.
        assertEquals(0, MCGameData.getPackRetakes(pack.getPid()));

        ConfigManager.getInstance().setInt("pack_retry_interval", 0); // as if the hour had passed
        tap("pack 1");
        // The attempt count is now 1 and progress is back to 0.
        assertEquals(1, MCGameData.getPackRetakes(pack.getPid()));
        assertEquals(0, MCGameData.getPackProgress(pack.getPid()));
        assertNotNull(AppLauncher.find("answersList"));
    }

    /** A perfect pack needs no wait; it offers a retry, which starts the next attempt. */
    @Test
    public void perfectPackOffersARetry() throws Exception {
        Pack pack = openPack();
        answer(pack, 6);
        assertEquals("100%", text("g3"));
        tap("c");

        tap("pack 1");
        tap("positiveButton");
        assertEquals(1, MCGameData.getPackRetakes(pack.getPid()));
        assertNotNull(AppLauncher.find("answersList"));
    }

    /** Starts the app in multiple-choice mode and opens the first pack of the first category. */
    static Pack openPack() throws Exception {
        // Set before the start so the app reads multiple-choice mode when it launches.
        ConfigManager.getInstance().setBoolean("multiple_choice_mode", true);
        AppLauncher.start();
        tap("play_button");
        tap("Brands");
        // Found by name. It stays null if no pack is named "pack 1", and the last match wins.
        Pack pack = null;
        for (Pack p : Game.packs.getPacksList()) {
            if (p.getName().equals("pack 1")) {
                pack = p;
            }
        }
        tap("pack 1");
        return pack;
    }

    /**
     * Answers the first attempt's logos (the pack's order) on their shown pages: the first
     * {@code right} with their names, going on from each correct-answer screen, the rest with a
     * wrong option; checks that each answer is recorded.
     */
    static void answer(Pack pack, int right) throws Exception {
        List<Logo> logos = Game.logos.getPackLogosArray(pack.getPid());
        for (int i = 0; i < logos.size(); i++) {
            Logo logo = logos.get(i);
            String choice = logo.getName();
            for (String option : logo.getAnswerOptions()) {
                // For i < right the name is kept. Otherwise the last option that is not the name
                // is picked, and if every option is the name, the name stays.
                choice = i < right || option.equals(logo.getName()) ? choice : option;
            }
            AppLauncher.click(AppLauncher.find(page(), choice));
            // The long settle lets the answer screen come up before progress is read.
            AppLauncher.settle(3000);
            // Progress counts answers, right or wrong: after the i-th logo it is i + 1.
            assertEquals(i + 1, MCGameData.getPackProgress(pack.getPid()));
            // Only a correct answer shows the next button. The last logo goes straight to the
            // result.
            if (i < right && i < logos.size() - 1) {
                tap("next_lgo_button");
            }
        }
    }

    /** The page the logo pager shows. */
    private static View page() {
        // The first visible item of the pager's list is the page on screen.
        LogoPagerFragment pager = pager(((FragmentActivity) AppLauncher.top()).getSupportFragmentManager());
        return pager.recyclerView.findViewHolderForLayoutPosition(
                pager.layoutManager.findFirstVisibleItemPosition()).itemView;
    }

    private static LogoPagerFragment pager(FragmentManager fm) {
        // A depth-first search through the child fragment managers. Returns null if no pager is
        // found.
        for (Fragment fragment : fm.getFragments()) {
            LogoPagerFragment found = fragment instanceof LogoPagerFragment
                    ? (LogoPagerFragment) fragment : pager(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
