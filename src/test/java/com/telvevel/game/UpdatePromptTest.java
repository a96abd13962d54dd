/*
 * Drives the update prompt in two ways. First it runs a full app start with a config whose minimum
 * version, 1, is above the installed version 0. Then it calls UpdateDialogBuilder directly on the
 * top activity with a chosen minimum, latest and bad-version list. Each case is judged from the
 * title of the dialog Robolectric last recorded, or from there being none.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telvevel.logocore.models.config.ConfigManager;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import update.UpdateDialogBuilder;

/**
 * The home screen compares the installed version (0 here) with the configured ones: below the
 * minimum or a listed bad version forces the update, below the latest offers it, else nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @After
    public void tearDown() throws Exception {
        AppLauncher.resetConfig();
    }

    @Test
    public void homeScreenPromptsByVersion() throws Exception {
        // With the installed version 0, a minimum of 1 means 0 < 1, so the forced prompt is
        // expected rather than the offer that new version 2 would give.
        ConfigManager.getInstance().setInt("update_min_version", 1);
        ConfigManager.getInstance().setInt("update_new_version", 2);
        ConfigManager.getInstance().setString("update_target_package_name", "com.example.next");
        AppLauncher.start();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", title(forced));
        assertFalse(shadowOf(forced).isCancelable());
        // Pressing the update button opens the store, yet the forced dialog stays showing and
        // cannot be cancelled, so the player cannot get past it.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forced.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("com.example.next"));

        // Clears the dialogs Robolectric recorded, so that a null on the next check means the call
        // showed nothing.
        ShadowAlertDialog.reset();
        // A minimum of 0, latest 0 and no bad list: 0 is neither below either version nor listed,
        // so no dialog is shown.
        prompt(0, 0, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The list [3,0] contains 0, the installed version, so the update is forced even though 0
        // meets the minimum.
        prompt(0, 0, new JSONObject("{\"versions\":[3,0]}"));
        assertEquals("Update required", title(ShadowAlertDialog.getLatestAlertDialog()));
        // A latest version of 1 is above 0, so the update is offered, not forced.
        prompt(0, 1, null);
        assertEquals("Update available", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private static void prompt(int min, int latest, JSONObject bad) {
        new UpdateDialogBuilder().setVersions(min, latest).setBadVersions(bad).show(AppLauncher.top());
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }
}
