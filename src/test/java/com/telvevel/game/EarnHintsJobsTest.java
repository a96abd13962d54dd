package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import offers.OffersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The earn-hints panel, opened from the play screen's hint count, and its offers: which
 * offer grants how many hints and when.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnHintsJobsTest {

    /** The panel shows the hint count, the hint packs and the ways to earn hints. */
    @Test
    public void panelShowsHintsPacksAndOffers() throws Exception {
        openPanel();

        assertEquals("" + User.getInstance().getHints(), ((TextView) AppLauncher.find("hints_count")).getText());
        // "50 Hints" is one of the hint packs for sale.
        assertNotNull(AppLauncher.find("50 Hints"));
        for (String offer : new String[] {"Free hint", "Watch a video", "Log in with Facebook", "Log in with Google", "Rate us"}) {
            assertNotNull(offer, showOffer(offer));
        }
    }

    /**
     * The free hint is given once a period, then leaves the list until the period ends;
     * a video offer with no video to show (the ads stand-in has none) grants nothing.
     */
    @Test
    public void freeHintOncePerPeriodAndNoVideoNoHints() throws Exception {
        openPanel();
        int hints = User.getInstance().getHints();

        tapOffer("Free hint");
        // The free hint pays the configured periodic amount.
        assertEquals(hints + ConfigManager.getInstance().getPeriodicHintsAmount(), User.getInstance().getHints());
        assertEquals("" + User.getInstance().getHints(), ((TextView) AppLauncher.find("hints_count")).getText());
        assertNull(showOffer("Free hint")); // claimed for this period

        hints = User.getInstance().getHints();
        tapOffer("Watch a video");
        // Without a video, tapping the offer leaves the count unchanged.
        assertEquals(hints, User.getInstance().getHints());
    }

    /**
     * Rating opens the store and completes the offer 5 s later; only then does a tap
     * claim its hints, once, and the offer leaves the list. Logging in fails on the Facebook stand-in and grants nothing.
     */
    @Test
    public void rateGrantsAfterTheStoreAndLoginFailureGrantsNothing() throws Exception {
        openPanel();
        int hints = User.getInstance().getHints();

        tapOffer("Rate us");
        // The first tap only opens the store and pays nothing yet.
        assertEquals(hints, User.getInstance().getHints());
        // 6 s is past the 5 s after which the rating offer completes.
        AppLauncher.settle(6000);
        tapOffer("Rate us");
        // Rating pays the same configured amount as an app download.
        int rated = hints + ConfigManager.getInstance().getAppDownloadHintsAmount();
        assertEquals(rated, User.getInstance().getHints());
        assertNull(showOffer("Rate us")); // claimed once and for all

        tapOffer("Log in with Facebook");
        assertEquals(rated, User.getInstance().getHints());
        // After a Facebook login its helper completes offer 50: one claim pays for both logins.
        ((OffersManager.HasOffers) AppLauncher.top()).getOffersManager().completeOffer(50);
        AppLauncher.settle(500);
        tapOffer("Log in with Facebook");
        assertEquals(rated + ConfigManager.getInstance().getHintsForLogin(), User.getInstance().getHints());
        // The Google login offer is gone too, since the one claim paid for both logins.
        assertNull(showOffer("Log in with Google"));
    }

    /**
     * A sister game's offer opens its store page and pays once the game is
     * installed; following on Twitter pays 5 s after its page opens; the offerwall (none on the
     * offerwall stand-in) grants nothing. Each is a remote config option.
     */
    @Test
    public void sisterGameAndTwitterPayOfferwallGrantsNothing() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.setBoolean("download_app_earn_option_enabled", true);
        config.setString("twitter_screen_name", "logoquiz");
        config.setBoolean("offer_wall_enabled", true);
        try {
            openPanel();
            int hints = User.getInstance().getHints();
            int each = config.getAppDownloadHintsAmount();

            tapOffer("Emoji Quiz");
            tapOffer("Follow us on Twitter");
            tapOffer("Free hints offers");
            // Before the install and before 5 s have passed, none of the three offers pays.
            assertEquals(hints, User.getInstance().getHints());
            PackageInfo game = new PackageInfo();
            game.packageName = "com.taplane.emojisquiz";
            // Installing the sister game's package is what completes its offer.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
            // These 5 s also let the Twitter offer complete.
            AppLauncher.settle(5000);
            tapOffer("Emoji Quiz");
            tapOffer("Follow us on Twitter");
            tapOffer("Free hints offers");
            // Two payments of the same amount, from the game and from Twitter; the offerwall adds
            // nothing. With each = 10, the count rises by 20.
            assertEquals(hints + 2 * each, User.getInstance().getHints());
        } finally {
            // These options go back to their defaults, so later tests don't see the extra offers.
            config.setBoolean("download_app_earn_option_enabled", false);
            config.setString("twitter_screen_name", "");
            config.setBoolean("offer_wall_enabled", false);
        }
    }

    /** Once the daily puzzle is unlocked, its offer opens the puzzle in place of the panel. */
    @Test
    public void dailyPuzzleOfferOpensThePuzzle() throws Exception {
        ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 0); // a remote config value
        try {
            openPanel();
            tapOffer("Daily Puzzle");
            assertEquals("Guess today's logo", ((TextView) AppLauncher.find("requestText")).getText().toString());
            // The panel's list is gone, because the puzzle replaced it.
            assertNull(AppLauncher.find("earn_options_list"));
        } finally {
            // 10 is the unlock count the other tests expect.
            ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 10);
        }
    }

    /** Opens the play screen, then the panel through its hint count. */
    static void openPanel() throws Exception {
        AppLauncher.start();
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("dashboardHintsIcon");
    }

    /** Scrolls the offers list until the offer's row is laid out; returns its title, or null. */
    static View showOffer(String title) throws Exception {
        RecyclerView list = (RecyclerView) AppLauncher.find("earn_options_list");
        // The list lays out only rows near the screen, so it is scrolled one position at a time up
        // to the item count, checking before each scroll.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppLauncher.find(list, title);
            if (row != null) {
                return row;
            }
            list.scrollToPosition(i);
            AppLauncher.settle(200);
        }
        // One last look after the final scroll. The result is null if the title never appeared.
        return AppLauncher.find(list, title);
    }

    /** Taps the offer's row and lets the app settle. */
    static void tapOffer(String title) throws Exception {
        View row = showOffer(title);
        // The title is the failure message, so a missing offer is named.
        assertNotNull(title, row);
        AppLauncher.click(row);
        AppLauncher.settle(1500);
    }
}
