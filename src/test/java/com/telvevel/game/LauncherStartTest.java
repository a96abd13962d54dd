package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening the app from its launcher (SplashActivity, then the activity it starts) reaches the
 * home screen: its play buttons, the hints counter and the solved counts. The launcher is the
 * phone: its data directory has room for downloads, and its back key closes a dialog first.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();

        assertEquals("MainActivity", activity.getClass().getSimpleName());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainFragment"));
        for (String play : new String[] {"play_button", "play_daily"}) {
            View button = AppLauncher.find(play);
            assertNotNull(play, button);
            // A button with no click listener would show yet do nothing.
            assertTrue(play, button.hasOnClickListeners());
        }
        assertTrue(text("primary_hints_number").matches("\\d+"));
        // The text ends in "0 / N" with N of at least 1, for example "0 / 12": nothing solved out
        // of a set that is not empty.
        assertTrue(text("pack_stats_text").matches(".*\\b0 / [1-9]\\d*"));
        assertTrue(text("logo_stats_text").matches(".*\\b0 / [1-9]\\d*"));
    }

    /** The phone has room for a pack download; back closes the settings dialog, not the home screen. */
    @Test
    public void phoneHasFreeSpaceAndBackClosesTheDialogFirst() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();
        // 25 << 20 is 26,214,400 bytes, which is 25 MiB.
        assertTrue(FileUtils.getFreeStorageBytes() >= 25 << 20); // the pack downloader's minimum

        AppLauncher.click(AppLauncher.find("settings_button"));
        AppLauncher.settle(1500);
        assertNotNull(AppLauncher.find("soundToggleText"));
        // Back is pressed while the settings dialog is up.
        AppLauncher.back();
        AppLauncher.settle(1500);
        assertNull(AppLauncher.find("soundToggleText"));
        // The home screen survives; back closed only the dialog.
        assertFalse(activity.isFinishing());
        assertNotNull(AppLauncher.find("play_button"));
    }

    private static String text(String id) {
        return ((TextView) AppLauncher.find(id)).getText().toString();
    }
}
