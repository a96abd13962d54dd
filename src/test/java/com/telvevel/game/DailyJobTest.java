package com.telvevel.game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J48: the daily puzzle, once unlocked, opens from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DailyJobTest {

    @Test
    public void unlockedDailyButtonOpensThePuzzle() throws Exception {
        AppLauncher.start();
        ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 0); // a remote config value
        try {
            AppLauncher.click(AppLauncher.find("play_daily"));
            AppLauncher.settle(2000);
            assertEquals("Guess today's logo", ((TextView) AppLauncher.find("requestText")).getText().toString());
            assertEquals("" + User.getInstance().getHints(), ((TextView) AppLauncher.find("hintsCount")).getText().toString());
        } finally {
            ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 10);
        }
    }
}
