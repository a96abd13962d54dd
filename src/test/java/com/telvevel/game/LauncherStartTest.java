package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening the app from its launcher (SplashActivity, then the activity it starts) reaches the
 * home screen: its play buttons, the hints counter and the solved counts.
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
            assertTrue(play, button.hasOnClickListeners());
        }
        assertTrue(text("primary_hints_number").matches("\\d+"));
        assertTrue(text("pack_stats_text").matches(".*\\b0 / [1-9]\\d*"));
        assertTrue(text("logo_stats_text").matches(".*\\b0 / [1-9]\\d*"));
    }

    private static String text(String id) {
        return ((TextView) AppLauncher.find(id)).getText().toString();
    }
}
