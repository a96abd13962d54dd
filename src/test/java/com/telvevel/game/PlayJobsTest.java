package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Single-player play from the home screen, as a person goes through it (jobs J11 onwards). */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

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
        openPackTypes();
        tap("Brands");
        tap("pack 1");

        assertEquals("pack 1", text("subheaderTitle"));
        assertEquals("0/6", text("subheaderProgress"));
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        assertEquals(6, logos.getCount());
        assertTrue(logos.getChildCount() > 0);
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

    /** Taps the shown view with this id or text and lets the app settle. */
    static void tap(String key) throws Exception {
        View view = AppLauncher.find(key);
        assertNotNull(key, view);
        AppLauncher.click(view);
        AppLauncher.settle(1500);
    }
}
