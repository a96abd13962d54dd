package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.AchievementDetector;
import app.dialogs.AchievementDialogs;
import com.google.gson.Gson;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;

import contentserver.ContentServer;
import contentserver.StandIn;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Achievements and levels from the app's start, then the rules they rest on:
 * what the detector queues, and the level thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementJobsTest {

    /** The server's copy of the user after a sync: these single-player stats. */
    private static void serverSends(String spStats) throws Exception {
        // Only spStats is sent; the wait lets the detector react to the change.
        User.getInstance().updateFrom(new Gson().fromJson("{\"spStats\":" + spStats + "}", User.class));
        AppLauncher.settle(500);
    }

    /**
     * Opens the pack of this category from the home screen and types every logo's name, each
     * followed by Next; the last Next shows what the answers achieved.
     */
    private static void solveWholePack(String category, String pack) throws Exception {
        // MAX_VALUE makes the min in solveLogos take the grid's own count.
        solveLogos(category, pack, Integer.MAX_VALUE);
    }

    /** As {@link #solveWholePack}, up to this many of the pack's first logos. */
    private static void solveLogos(String category, String pack, int most) throws Exception {
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap(category);
        PlayJobsTest.tap(pack);
        int count = Math.min(most, ((AbsListView) AppLauncher.find("logosGrid")).getCount());
        for (int i = 0; i < count; i++) {
            AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
            Logo logo = (Logo) logos.getItemAtPosition(i);
            // The row view comes from the adapter, so positions beyond the laid-out children can
            // be clicked as well.
            logos.performItemClick(logos.getAdapter().getView(i, null, logos), i, logos.getItemIdAtPosition(i));
            AppLauncher.settle(1500);
            // Locale.ROOT keeps the upper-casing independent of the device language.
            AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
            PlayJobsTest.tap("next_lgo_button");
            // No back after the last Next, so the dialogs it shows stay up for the caller to
            // check.
            if (i < count - 1) {
                AppLauncher.top().onBackPressed();
                AppLauncher.settle(1500);
            }
        }
    }

    /** Progress an earlier test class's player left in the singletons is gone too. */
    @Before
    @After
    public void forgetProgress() {
        GameData.getInstance().reset();
        User.getInstance().reset();
        AchievementDetector.pendingQueue.clear();
    }

    /**
     * A sync raises the level and unlocks the daily puzzle; after the next correct
     * answer's Next the level dialog shows, then the daily banner, whose tap opens the puzzle.
     */
    @Test
    public void levelAndDailyUnlockShowAfterTheNextAnswer() throws Exception {
        AppLauncher.start();
        // A score of 60 lies within level 2, which starts at 50 and has 90 to go, so level 3
        // starts at 150. Ten solved logos open the daily puzzle.
        serverSends("{\"level\":2,\"score\":60,\"logosSolved\":10}");
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        PlayJobsTest.tap("pack 1");
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        Logo logo = (Logo) logos.getItemAtPosition(0);
        AppLauncher.click(logos.getChildAt(0));
        AppLauncher.settle(1500);
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        PlayJobsTest.tap("next_lgo_button");

        assertEquals("You reached level 2!", PlayJobsTest.text("subtitle"));
        assertEquals("The Daily Puzzle is open: solve it for 3 hints!", PlayJobsTest.text("timed_dialog_message"));
        PlayJobsTest.tap("timed_dialog_button");
        assertEquals("Guess today's logo", PlayJobsTest.text("requestText"));
        PlayJobsTest.tap("closeButton");
        PlayJobsTest.tap("continueButton"); // the level dialog frees the queue's slot
    }

    /**
     * Solving a whole pack announces it, one dialog at a time, after the last answer's
     * Next; continue goes back to the pack list.
     */
    @Test
    public void solvedPackIsAnnouncedAndContinueReturnsToThePackList() throws Exception {
        AppLauncher.start();
        solveWholePack("Brands", "pack 1");
        assertEquals("Pack unlocked!", PlayJobsTest.text("header"));
        assertEquals("pack 2", PlayJobsTest.text("subtitle"));
        PlayJobsTest.tap("continueButton");
        assertEquals("You finished pack 1!", PlayJobsTest.text("subtitle"));
        PlayJobsTest.tap("continueButton");
        assertNull(AppLauncher.find("logosGrid"));
        assertNotNull(AppLauncher.find("packs_list"));
    }

    /**
     * Only changes are queued, each kind only when the config's achievement bits allow it,
     * and the daily announcement is shown last.
     */
    @Test
    public void detectorQueuesChangesAllowedByTheConfig() throws Exception {
        AppLauncher.start();
        AchievementDetector.pendingQueue.clear(); // what the start found
        serverSends("{\"level\":2}");
        // A first level change is queued once.
        assertEquals(1, AchievementDetector.pendingQueue.size());
        serverSends("{\"level\":2}");
        // The same level sent again adds nothing, so only changes are queued.
        assertEquals(1, AchievementDetector.pendingQueue.size());

        // 511 has nine bits set, and minus 4 clears the one worth 4.
        ConfigManager.getInstance().setInt("achievement_dialogs_enabled", 511 - 4); // no level dialogs
        try {
            serverSends("{\"level\":3,\"logosSolved\":10}");
        } finally {
            ConfigManager.getInstance().setInt("achievement_dialogs_enabled", 511);
        }
        // The level 3 change is not queued while its bit is off.
        assertEquals(2, AchievementDetector.pendingQueue.size()); // level 2, then the daily unlock
        // Flushing shows the queued dialogs and empties the queue; the daily banner comes last,
        // over the level dialog.
        AchievementDetector.flushPending((androidx.fragment.app.FragmentActivity) AppLauncher.top());
        AppLauncher.settle(1000);
        assertEquals(0, AchievementDetector.pendingQueue.size());
        assertEquals("You reached level 2!", PlayJobsTest.text("subtitle"));
        PlayJobsTest.tap("timed_dialog_button"); // the daily banner, over it, opens the puzzle
        PlayJobsTest.tap("closeButton");
        PlayJobsTest.tap("continueButton");
        assertNull(AppLauncher.find("subtitle"));
    }

    /**
     * The content server's Travel category opens at three solved logos; the third answer's
     * Next announces it, and back in the category list it is no longer dimmed.
     */
    @Test
    public void answersUnlockACategory() throws Exception {
        ContentServer server = StandIn.start();
        try {
            AppLauncher.start();
            // Waits until the content server's pack types, including tid 3, are loaded before the
            // category list is opened.
            StandIn.await(() -> Game.packTypesViewModel.getByTid(3) != null);
            PlayJobsTest.tap("play_button");
            // Alpha 0.5 is the dimmed, locked look, and a delta of 0 asks for the exact value.
            assertEquals(0.5f, ((View) AppLauncher.find("Travel").getParent()).getAlpha(), 0f); // locked
            AppLauncher.top().onBackPressed();
            AppLauncher.settle(1500);
            // Three solved logos are the Travel category's unlock point.
            solveLogos("Brands", "pack 1", 3);
            assertEquals("Discover Travel and its packs!", PlayJobsTest.text("subtitle"));
            PlayJobsTest.tap("continueButton");
            AppLauncher.top().onBackPressed(); // to the pack list
            AppLauncher.settle(1500);
            AppLauncher.top().onBackPressed(); // to the category list
            AppLauncher.settle(1500);
            assertEquals(1f, ((View) AppLauncher.find("Travel").getParent()).getAlpha(), 0f);
        } finally {
            // The app is closed before its server stops, then the config changes are undone.
            AppLauncher.close();
            server.stop();
            AppLauncher.resetConfig();
        }
    }

    /**
     * Solving the whole Games category announces its badge after the last answer's Next; the
     * badge's button opens the badge list.
     */
    @Test
    public void solvedCategoryEarnsItsBadge() throws Exception {
        // Lowered so that solving pack 3 reaches multiplayer's unlock; set back to 20 in finally.
        ConfigManager.getInstance().setInt("mp_unlock_at", 6); // a remote config value
        try {
            AppLauncher.start();
            solveWholePack("Games", "pack 3");
            assertEquals("Thanks for playing!", PlayJobsTest.text("subtitle")); // multiplayer unlocked
            PlayJobsTest.tap("continueButton");
            assertEquals("You finished pack 3!", PlayJobsTest.text("subtitle"));
            PlayJobsTest.tap("continueButton");
            assertEquals("New badge!", PlayJobsTest.text("title"));
            PlayJobsTest.tap("actionButton");
            assertEquals("Games", PlayJobsTest.text("PACK_TYPE_TITLE")); // the badge list, Games first
            PlayJobsTest.tap("closeButton");
        } finally {
            AppLauncher.close();
            ConfigManager.getInstance().setInt("mp_unlock_at", 20);
        }
    }

    /**
     * In multiple-choice mode, answering the whole Games category announces, after its
     * badge, the category teaser.
     */
    @Test
    public void answeredCategoryShowsItsTeaserInMultipleChoice() throws Exception {
        ConfigManager.getInstance().setBoolean("multiple_choice_mode", true); // a remote config value
        try {
            AppLauncher.start();
            PlayJobsTest.tap("play_button");
            PlayJobsTest.tap("Games");
            PlayJobsTest.tap("pack 3");
            // Answers pack 3's first six logos in multiple-choice mode.
            MultipleChoiceJobsTest.answer(Game.packs.getPack(3), 6);
            PlayJobsTest.tap("c"); // the pack's result
            PlayJobsTest.tap("continueButton"); // pack completed
            PlayJobsTest.tap("actionButton"); // the category's badge opens the badge list,
            PlayJobsTest.tap("closeButton"); // which is closed
            assertEquals("New category coming soon", PlayJobsTest.text("header"));
            assertEquals("Games", PlayJobsTest.text("subtitle"));
            PlayJobsTest.tap("continueButton");
        } finally {
            AppLauncher.close();
            AppLauncher.resetConfig();
        }
    }

    /** The score each level starts at, and the points still missing to the next. */
    @Test
    public void levelThresholds() throws Exception {
        AppLauncher.start();
        assertEquals(1, Game.user_levels.calcUserLevel(0));
        assertEquals(1, Game.user_levels.calcUserLevel(49));
        assertEquals(2, Game.user_levels.calcUserLevel(50));
        // 3000 is already the top level, and higher scores stay at 10.
        assertEquals(10, Game.user_levels.calcUserLevel(3000));
        assertEquals(10, Game.user_levels.calcUserLevel(100000));
        assertEquals(90, Game.user_levels.calcScoreUntilNextLevel(2, 60));
        // At the top level nothing is missing, whatever the score.
        assertEquals(0, Game.user_levels.calcScoreUntilNextLevel(10, 3500));
        assertEquals("Novice", UserLevelsViewModel.getNameById(2));
    }

    /**
     * The category and app announcements the bundled content cannot bring about in play
     * show their dialogs.
     */
    @Test
    public void categoryAndAppAnnouncementsShowTheirDialogs() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();
        // Type 2 is Games here, as the subtitle check shows.
        AchievementDialogs.showMultipleChoice(activity, Game.packTypesViewModel.getByTid(2));
        AppLauncher.settle(1000);
        assertEquals("Games", PlayJobsTest.text("subtitle"));
        PlayJobsTest.tap("continueButton");

        AchievementDialogs.showMultiplayer(activity);
        AppLauncher.settle(1000);
        assertEquals("Thanks for playing!", PlayJobsTest.text("subtitle"));
        PlayJobsTest.tap("continueButton");

        AchievementDialogs.showAllPacksCompleted(activity);
        AppLauncher.settle(1000);
        assertNotNull(AppLauncher.find("messageText"));
        PlayJobsTest.tap("closeButton");
        assertNull(AppLauncher.find("messageText"));
    }
}
