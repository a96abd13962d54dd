package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.Logo;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Single-player play from the home screen, as a person goes through it (jobs J11 onwards). */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /** Clears the progress this test made, which the game data singleton would carry on. */
    @After
    public void forgetProgress() {
        GameData.getInstance().reset();
    }

    /** J11: Play opens the play screen with the dashboard and every pack type laid out. */
    @Test
    public void playShowsDashboardAndPackTypes() throws Exception {
        ListView types = openPackTypes();

        assertNotNull(AppLauncher.find("dashboardHintsTitle"));
        assertTrue(types.getCount() > 0);
        assertEquals(types.getCount(), types.getChildCount());
    }

    /** J22, J23: choosing a category opens its pack list, under a subheader with its name. */
    @Test
    public void categoryOpensItsPackList() throws Exception {
        openPackTypes();
        tap("Brands");

        assertEquals("Brands", text("subheader_text"));
        ListView packs = (ListView) AppLauncher.find("packs_list");
        assertTrue(packs.getChildCount() > 1);
        assertEquals("pack 1", text("pack_list_item_name"));
    }

    /** J26, J28: tapping a pack opens the grid of its logos under the pack's name and progress. */
    @Test
    public void packOpensItsLogosGrid() throws Exception {
        openPack();

        assertEquals("pack 1", text("subheaderTitle"));
        assertEquals("0/6", text("subheaderProgress"));
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        assertEquals(6, logos.getCount());
        assertTrue(logos.getChildCount() > 0);
    }

    /** J29: tapping a logo in the grid opens its page, with the hint buttons and the keyboard. */
    @Test
    public void logoOpensItsPage() throws Exception {
        openLogo(0);

        assertNotNull(AppLauncher.find("logoImage"));
        assertNotNull(AppLauncher.find("hintButton"));
        assertTrue(((ViewGroup) AppLauncher.find("keyboard_view")).getChildCount() > 0);
    }

    /**
     * J30, J40: a wrong name typed on the keyboard leaves the logo unsolved; the right one solves
     * it and opens the correct-answer screen.
     */
    @Test
    public void typedAnswerIsCheckedAndRecorded() throws Exception {
        Logo logo = openLogo(0);
        String name = logo.getName().toUpperCase(Locale.ROOT);
        String wrong = name.substring(1) + name.charAt(0);

        type(wrong);
        assertFalse(logo.isSolved());

        AppLauncher.top().onBackPressed();
        AppLauncher.settle(1500);
        logo = openLogo(1);
        type(logo.getName().toUpperCase(Locale.ROOT));
        assertTrue(logo.isSolved());
        assertEquals(logo.getName().toUpperCase(Locale.ROOT), text("dialog_cha_title_text"));
    }

    /** Opens the logo at this grid position (the first one from the app's start); returns it. */
    private static Logo openLogo(int position) throws Exception {
        if (position == 0) {
            openPack();
        }
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        Logo logo = (Logo) logos.getItemAtPosition(position);
        AppLauncher.click(logos.getChildAt(position));
        AppLauncher.settle(1500);
        return logo;
    }

    /** Taps the keyboard's letters of {@code word}, skipping what is not on the keyboard. */
    static void type(String word) throws Exception {
        ViewGroup keyboard = (ViewGroup) AppLauncher.find("keyboard_view");
        for (char c : word.toCharArray()) {
            View key = AppLauncher.find(keyboard, String.valueOf(c));
            if (key != null) {
                AppLauncher.click(key);
                AppLauncher.settle(100);
            }
        }
        AppLauncher.settle(1500);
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
        AppLauncher.settle(1500);
    }
}
