/*
 * Takes the rate-us controller from the started home activity and asks it at which solved counts
 * rating is due, first as a new player, then after the Settings rate dialog is opened, then after
 * five stars are given.
 */
package com.telvevel.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.rating.RateUsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rating is offered from 20 solved logos, then every 50 more after the last offer; five stars
 * from Settings ▸ Rate lead to the store, after which rating is offered no more.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @Test
    public void fiveStarsFromSettingsOpenTheStore() throws Exception {
        RateUsController controller = ((RateUsController.Host) AppLauncher.start()).getRateUsController();
        assertFalse(controller.isRateUsDue(19));
        assertTrue(controller.isRateUsDue(20));

        AppLauncher.click(AppLauncher.find("settings_button"));
        AppLauncher.settle(1000);
        AppLauncher.click(AppLauncher.find("rateUsButton"));
        AppLauncher.settle(1000);
        // With no logos solved, opening the dialog from Settings counts as an offer at zero, so
        // the next one falls due at 0 + 50 = 50, not at 20.
        assertFalse(controller.isRateUsDue(49));
        assertTrue(controller.isRateUsDue(50));

        AppLauncher.click(AppLauncher.find("star5"));
        AppLauncher.click(AppLauncher.find("nextButton"));
        // Draining the main looper runs the work the Next tap queued, so the store launch is
        // recorded before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().contains(RuntimeEnvironment.getApplication().getPackageName()));
        // After five stars the controller is switched off and is not due even at 100.
        assertFalse(controller.isAvailable());
        assertFalse(controller.isRateUsDue(100));
    }
}
