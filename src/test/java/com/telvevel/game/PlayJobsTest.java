package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;

import java.util.List;
import java.util.Locale;

import app.dialogs.FragmentTags;
import app.dialogs.NoHintsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Single-player play from the home screen, as a person goes through it. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /** Clears the progress this test made, which the game data singleton would carry on. */
    @After
    public void forgetProgress() throws Exception {
        AppLauncher.close();
        GameData.getInstance().reset();
        User.getInstance().reset();
        AppLauncher.resetConfig();
        // A hint bubble this test saw holds the next one back for a minute: not the next test's.
        java.lang.reflect.Field bubble = app.ui.PlayFragment.class.getDeclaredField("lastHintTime");
        bubble.setAccessible(true);
        bubble.setLong(null, 0);
    }

    /** The secondary button, named after the category the config gives, plays that category. */
    @Test
    public void secondaryButtonPlaysItsCategory() throws Exception {
        ConfigManager.getInstance().setInt("secondary_play_flags", 3); // remote config values
        ConfigManager.getInstance().setInt("secondary_play_type_id", 2);
        AppLauncher.start();
        tap("Play Games");

        assertEquals("Games", text("subheader_text"));
        assertEquals("pack 3", text("pack_list_item_name"));
    }

    /** The promo button, named after the promo pack, opens that pack's logos. */
    @Test
    public void promoButtonOpensThePromoPack() throws Exception {
        ConfigManager.getInstance().setBoolean("promo_pack", true); // remote config values
        ConfigManager.getInstance().setInt("promo_pid", 3);
        AppLauncher.start();
        tap("pack 3");

        assertEquals("pack 3", text("subheaderTitle"));
        assertEquals(6, ((AbsListView) AppLauncher.find("logosGrid")).getCount());
    }

    /** A promo pack the config names before it is loaded leaves the home screen up. */
    @Test
    public void promoPackNotYetLoadedKeepsTheHomeScreen() throws Exception {
        ConfigManager.getInstance().setBoolean("promo_pack", true); // remote config values
        // No loaded pack has pid 999, so the promo button has nothing to open.
        ConfigManager.getInstance().setInt("promo_pid", 999);
        AppLauncher.start();

        assertNotNull(AppLauncher.find("play_btn"));
    }

    /** On a new player's first visit the pack types are dimmed by the coach mark. */
    @Test
    public void firstVisitShowsTheCoachMark() throws Exception {
        openPackTypes();

        // The whole content tree is searched, since the overlay is a view, not a fragment.
        assertTrue(hasOverlay(AppLauncher.top().findViewById(android.R.id.content)));
    }

    /** With no network, the packs screen offers offline mode, which its button turns on. */
    @Test
    public void offlinePacksScreenOffersOfflineMode() throws Exception {
        // Keeps the first-visit coach mark from covering the categories.
        AppLauncher.skipTutorial();
        openPackTypes();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                AppLauncher.top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no network; it is set only after the packs screen is up,
        // so the category tap is the first step that sees it.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        tap("Brands");
        assertNotNull(fragment(app.dialogs.OfflineModeDialog.TAG));
        tap("actionButton");

        assertTrue(app.config.AppConfig.getInstance().isOfflineModeOn());
    }

    /** The home screen's badge button lists every category with its solved count. */
    @Test
    public void badgeButtonListsTheCategories() throws Exception {
        AppLauncher.start();
        tap("badges_button");

        assertNotNull(fragment("PackTypeListDialog"));
        assertEquals("Brands", text("PACK_TYPE_TITLE"));
    }

    /**
     * Doubling the correct answer's hints with no video ready grants them at once and
     * tells the player so.
     */
    @Test
    public void doubledHintsAreGrantedAndAnnounced() throws Exception {
        Logo logo = openLogo(0);
        // Locale.ROOT keeps the letters the same on any device locale, e.g. a Turkish one that
        // would turn "i" into a dotted capital.
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        // Read before the tap, so the difference is only the doubled award.
        int hints = User.getInstance().getHints();
        tap("next_pack_hint");

        assertEquals(hints + logo.getAwardedHintsAmount(), User.getInstance().getHints());
        assertNotNull(fragment("EarnedHintsDialog_" + logo.getAwardedHintsAmount()));
    }

    /**
     * Play opens the play screen with the dashboard, every pack type laid out and the
     * banner below them.
     */
    @Test
    public void playShowsDashboardAndPackTypes() throws Exception {
        ListView types = openPackTypes();

        assertNotNull(AppLauncher.find("dashboardHintsTitle"));
        assertNotNull(AppLauncher.find("bannerAdView"));
        assertTrue(types.getCount() > 0);
        // Every row is laid out: none is left off screen or recycled.
        assertEquals(types.getCount(), types.getChildCount());
    }

    /** Choosing a category opens its pack list, under a subheader with its name. */
    @Test
    public void categoryOpensItsPackList() throws Exception {
        openPackTypes();
        tap("Brands");

        assertEquals("Brands", text("subheader_text"));
        ListView packs = (ListView) AppLauncher.find("packs_list");
        assertTrue(packs.getChildCount() > 1);
        assertEquals("pack 1", text("pack_list_item_name"));
    }

    /** Tapping a pack opens the grid of its logos under the pack's name and progress. */
    @Test
    public void packOpensItsLogosGrid() throws Exception {
        openPack();

        assertEquals("pack 1", text("subheaderTitle"));
        // Six logos, none solved yet.
        assertEquals("0/6", text("subheaderProgress"));
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        assertEquals(6, logos.getCount());
        assertTrue(logos.getChildCount() > 0);
    }

    /** Tapping a logo in the grid opens its page, with the hint buttons and the keyboard. */
    @Test
    public void logoOpensItsPage() throws Exception {
        openLogo(0);

        assertNotNull(AppLauncher.find("logoImage"));
        assertNotNull(AppLauncher.find("hintButton"));
        assertTrue(((ViewGroup) AppLauncher.find("keyboard_view")).getChildCount() > 0);
    }

    /** Tapping the logo on its page shows it enlarged. */
    @Test
    public void logoImageOpensEnlarged() throws Exception {
        openLogo(0);
        tap("logoImage");

        assertNotNull(fragment("LogoImageDialog"));
    }

    /**
     * A wrong name typed on the keyboard leaves the logo unsolved; the right one solves
     * it and opens the correct-answer screen.
     */
    @Test
    public void typedAnswerIsCheckedAndRecorded() throws Exception {
        Logo logo = openLogo(0);
        String name = logo.getName().toUpperCase(Locale.ROOT);
        // The name turned by one letter, "NIKE" to "IKEN": the same letters, so the keyboard has
        // them all. This holds only if logo 0's name differs from its turn.
        String wrong = name.substring(1) + name.charAt(0);

        AppLauncher.type(wrong);
        assertFalse(logo.isSolved());
        String typed = answer();
        // Taps the slot showing the second letter; "IKEN" should then read "IEN".
        AppLauncher.click(AppLauncher.find(AppLauncher.find("answer_view"), typed.substring(1, 2)));
        AppLauncher.settle(500);
        assertEquals(typed.substring(0, 1) + typed.substring(2), answer()); // a tapped slot gives its letter back

        AppLauncher.top().onBackPressed();
        AppLauncher.settle(1500);
        // Not position 0, so the grid the back press returned to is reused.
        logo = openLogo(1);
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        assertTrue(logo.isSolved());
        assertEquals(logo.getName().toUpperCase(Locale.ROOT), text("dialog_cha_title_text"));
    }

    /**
     * Next on the correct-answer screen opens the pack's next logo ready to type, also once the
     * pager reuses the page of a solved logo for it (the fourth).
     */
    @Test
    public void nextLogoHasItsKeyboard() throws Exception {
        Logo first = openLogo(0);
        List<Logo> logos = Game.logos.getPackLogosArray(first.getPid());
        // The pack has six logos; four are enough for the pager to reuse a solved logo's page.
        for (Logo logo : logos.subList(0, 4)) {
            AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
            assertTrue(logo.getName(), logo.isSolved());
            tap("next_lgo_button");
        }
    }

    /** A right typed answer raises the dashboard's solved count and score (level 2 is 50 away). */
    @Test
    public void rightAnswerRaisesScoreAndSolvedCount() throws Exception {
        Logo logo = openLogo(0);
        // Solved count, score, level: a new player has 0, 0 and level 1.
        assertEquals("0 0 1", dashboard());
        AppLauncher.type(logo.getName().toUpperCase(Locale.ROOT));
        assertEquals("1 1 1", dashboard());
    }

    /** Rules: each solved logo adds its points; the level follows the score up, never down. */
    @Test
    public void levelFollowsTheScore() throws Exception {
        AppLauncher.start();
        User user = User.getInstance();
        // One point short of the 50 that level 2 needs.
        user.updateFrom(new Gson().fromJson("{\"spStats\":{\"score\":49,\"level\":1}}", User.class));
        user.logoSolved(false);
        assertEquals(50, user.getSpStats().getScore());
        assertEquals(2, user.getSpStats().getLevel());
        // Score 0 with level 3: solving must not lower the level to match the score.
        user.updateFrom(new Gson().fromJson("{\"spStats\":{\"score\":0,\"level\":3}}", User.class));
        // True counts the logo as multiple-choice solved, as the last assertion checks.
        user.logoSolved(true);
        assertEquals(3, user.getSpStats().getLevel());
        assertEquals(1, user.getSpStats().getMcLogosSolved());
    }

    /** Tapping the dashboard's level panel tells how many points the next level needs. */
    @Test
    public void dashboardTellsPointsToNextLevel() throws Exception {
        openPackTypes();
        assertEquals("1", text("dashboardLevelText"));
        tap("dashboardLevelText");

        // From score 0 at level 1, level 2 is 50 points away.
        assertEquals("50 points to the next level", ShadowToast.getTextOfLatestToast());
    }

    /** A category picked in the pack list's drawer replaces the list with its packs. */
    @Test
    public void drawerSwitchesCategory() throws Exception {
        openPackTypes();
        tap("Brands");
        tap("menu_button");
        // The drawer slides in only as it is drawn, which Robolectric does not do: its list is
        // tapped where it lies.
        ListView types = AppLauncher.find("drawer_layout").findViewById(app.context.R.id.types_list);
        int games = 0;
        // Searches the drawer's types by name, since their order is not fixed here.
        while (!((PackType) types.getItemAtPosition(games)).getName().equals("Games")) {
            games++;
        }
        // The child at the same index is the row for that position only while the list is not
        // scrolled.
        types.performItemClick(types.getChildAt(games), games, 0);
        AppLauncher.settle(1500);

        assertEquals("Games", text("subheader_text"));
    }

    /** The home screen's rankings button opens the rankings. */
    @Test
    public void rankingsButtonOpensRankings() throws Exception {
        AppLauncher.start();
        tap("rankings_button");

        assertNotNull(fragment(FragmentTags.RANKINGS));
    }

    /** The dashboard's hints icon opens the hints shop. */
    @Test
    public void hintsIconOpensTheHintsShop() throws Exception {
        openPackTypes();
        tap("dashboardHintsIcon");

        assertNotNull(fragment(FragmentTags.ACHIEVEMENT_DIALOG));
    }

    /** The daily bubble over the hints counter, shown 5 s into the packs, opens the hints shop. */
    @Test
    public void hintBubbleOpensTheHintsShop() throws Exception {
        openPackTypes();
        tap("Brands");
        // The bubble waits 5 s, longer than a tap's 1500 ms settle.
        AppLauncher.settle(5000);
        tap("You have 3 hints. Come back every day for more!");

        assertNotNull(fragment(FragmentTags.ACHIEVEMENT_DIALOG));
    }

    /** Back leaves each screen for the one it came from: page, grid, packs, categories, home. */
    @Test
    public void backLeavesEachScreen() throws Exception {
        openLogo(0);
        // The order matters: each back press goes one screen up from the last.
        for (String screen : new String[] {"logosGrid", "packs_list", "pack_types_list", "play_button"}) {
            AppLauncher.top().onBackPressed();
            AppLauncher.settle(1500);
            assertNotNull(screen, AppLauncher.find(screen));
        }
    }

    /**
     * The next hint, a clue and the reveal are each confirmed, then charged at the
     * cost the configuration names and applied: a letter shown, the clue read, the logo solved.
     */
    @Test
    public void hintClueAndRevealAreBought() throws Exception {
        Logo logo = openLogo(0);
        User user = User.getInstance();
        ConfigManager config = ConfigManager.getInstance();
        int hints = user.getHints();

        tap("hintButton");
        tap("positiveButton");
        // The expected value is worked out before the assignment, so hints then holds the new
        // count for the next step.
        assertEquals(hints - config.getFirstHintCost(), hints = user.getHints());
        // The first hint fills the first slot with the hints string's first character, in
        // capitals.
        assertEquals(logo.getHints().substring(0, 1).toUpperCase(Locale.ROOT), answer().substring(0, 1));

        tap("clueOneButton");
        tap("positiveButton");
        assertEquals(hints - config.getClueHintCost(), hints = user.getHints());
        // Clues are "|"-separated; split takes a regex, hence the escaped pipe.
        assertEquals(logo.getClues().split("\\|")[0], text("contentText"));
        tap("closeButton");

        tap("hintButton");
        tap("positiveButton"); // the logo's last hint: next comes the reveal
        // The last hint's cost is not checked; the count is read afresh so only the reveal is
        // measured.
        hints = user.getHints();
        tap("hintButton");
        tap("positiveButton");
        assertEquals(hints - config.getRevealCost(), user.getHints());
        assertTrue(logo.isSolved());
    }

    /**
     * With too few hints the hint, the clue and the reveal are refused uncharged with the
     * out-of-hints notice, whose Yes opens the hints shop; nothing is granted on the way.
     */
    @Test
    public void tooFewHintsAreRefused() throws Exception {
        Logo logo = openLogo(0);
        User user = User.getInstance();
        // Leaves exactly 0 hints.
        user.deductHints(user.getHints(), "test");

        for (String button : new String[] {"hintButton", "clueOneButton", "revealButton"}) {
            tap(button);
            assertNotNull(button, fragment(NoHintsDialog.TAG));
            // Declines the notice, so the next button starts from the logo page again.
            tap("negativeButton");
        }
        tap("hintButton");
        tap("positiveButton");
        assertNotNull(fragment(FragmentTags.ACHIEVEMENT_DIALOG));
        assertEquals(0, user.getHints());
        assertFalse(logo.isSolved());
        // With the empty-slot underscores and spaces removed, no letter was shown.
        assertEquals("", answer().replace("_", "").trim());
    }

    /** The dashboard's solved count, score and level, as set (a panel may be hidden). */
    private static String dashboard() {
        android.app.Activity a = AppLauncher.top();
        return ((TextView) a.findViewById(app.context.R.id.dashboardLogosSolvedText)).getText() + " "
                + ((TextView) a.findViewById(app.context.R.id.dashboardScoreText)).getText() + " "
                + ((TextView) a.findViewById(app.context.R.id.dashboardLevelText)).getText();
    }

    /** Whether a tutorial overlay lies in this view tree. */
    private static boolean hasOverlay(View view) {
        // startsWith also matches nested classes of the overlay, such as "TutorialOverlay$1".
        if (view.getClass().getName().startsWith(app.tutorial.TutorialOverlay.class.getName())) {
            return true;
        }
        // The instanceof test ends the loop at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasOverlay(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The letters in the answer slots, as shown. */
    private static String answer() {
        StringBuilder letters = new StringBuilder();
        ViewGroup slots = (ViewGroup) AppLauncher.find("answer_view");
        collectText(slots, letters);
        return letters.toString();
    }

    /**
     * Depth-first in child order, so letters come out in slot order.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The top activity's fragment with this tag, in its manager or a fragment's, or null. */
    private static Object fragment(String tag) {
        return fragment(((androidx.fragment.app.FragmentActivity) AppLauncher.top()).getSupportFragmentManager(), tag);
    }

    /**
     * This manager first, then each fragment's child manager in turn; the first match wins, and
     * null if none has it.
     */
    private static Fragment fragment(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        for (int i = 0; found == null && i < fm.getFragments().size(); i++) {
            found = fragment(fm.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    /** Opens the logo at this grid position (the first one from the app's start); returns it. */
    private static Logo openLogo(int position) throws Exception {
        // Other positions assume the grid is already shown.
        if (position == 0) {
            openPack();
        }
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        Logo logo = (Logo) logos.getItemAtPosition(position);
        // The child at the same index is that logo only while the grid is not scrolled.
        AppLauncher.click(logos.getChildAt(position));
        AppLauncher.settle(1500);
        return logo;
    }

    /** Starts the app and taps Play; returns the pack types list. */
    private static ListView openPackTypes() throws Exception {
        AppLauncher.start();
        tap("play_button");
        return (ListView) AppLauncher.find("pack_types_list");
    }

    /** The text of the first shown view with this id. */
    static String text(String id) {
        return ((TextView) AppLauncher.find(id)).getText().toString();
    }

    /** Starts the app and opens the first pack of the first category. */
    private static void openPack() throws Exception {
        openPackTypes();
        tap("Brands");
        tap("pack 1");
    }

    /** Taps the shown view with this id or text and lets the app settle. */
    static void tap(String key) throws Exception {
        View view = AppLauncher.find(key);
        assertNotNull(key, view);
        AppLauncher.click(view);
        // 1500 ms lets screen transitions and dialogs finish.
        AppLauncher.settle(1500);
    }
}
