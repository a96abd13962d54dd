package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** The start-up steps: disk check, server setting, remote config and A/B test, back key. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    @After
    public void tearDown() throws Exception {
        AppLauncher.resetConfig();
    }

    /** With no free space for the database, the start shows the error and the app closes. */
    @Test
    public void fullDiskRefusesToStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File databases = app.getDatabasePath("content.db").getParentFile();
        // Removes the empty databases folder so the link can take its name; a folder that still
        // holds files is not deleted, and the link creation below would then throw.
        databases.delete();
        // /proc is a file system with no free bytes: the database would land on a full disk.
        Files.createSymbolicLink(databases.toPath(), Paths.get("/proc/self"));

        Activity main = AppLauncher.start();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        // Only the word "space" is checked, not the full wording.
        assertTrue(shadowOf(error).getMessage().toString().contains("space"));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the button queued on the main thread before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Without a server setting the start restarts the app from its launcher. */
    @Test
    public void missingServerSettingRestartsTheApp() throws Exception {
        // An empty value counts as no server setting.
        ConfigManager.getInstance().setString("parse_server", "");
        // As in AppLauncher.start: frames come only as the clock moves, or the home screen's
        // endless animation holds setup() for ever.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the intent the splash screen starts, so MainActivity is built
        // from it by hand.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent restart = null;
        // Up to 40 × 50 ms, about 2 s. The sleep lets background work run, and idle() then runs
        // what it posted to the main thread.
        for (int i = 0; i < 40 && restart == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task, not stack a second app on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The cleared task takes the old activity with it.
        started.pause().stop().destroy();
    }

    /**
     * The remote values kept from the last load are applied at start; the A/B test
     * they name draws its only variant, whose values then override the config.
     */
    @Test
    public void remoteConfigStartsTheAbTest() throws Exception {
        // b is the only variant and has weight 1, so the draw must pick it; its daily_hints_amount
        // of 7 then overrides the config.
        storeRemoteValues(abTest("home1", 1)
                .put("ab_test_variants", new JSONObject().put("b", new JSONObject().put("daily_hints_amount", 7))));

        AppLauncher.start();
        assertEquals("b", drawnVariant());
        assertEquals(7, ConfigManager.getInstance().getDailyHintsAmount());
    }

    /** An A/B test whose ratios give no variant a weight draws none, and the start goes on. */
    @Test
    public void abTestWithNoWeightStillStarts() throws Exception {
        storeRemoteValues(abTest("home2", 0));

        AppLauncher.start();
        assertNotNull(AppLauncher.find("play_button"));
        // With a total weight of 0 nothing is drawn, so nothing is stored.
        assertNull(drawnVariant());
    }

    /** Remote values naming an active A/B test that gives its one variant, b, that weight. */
    private static JSONObject abTest(String id, int weightOfB) throws Exception {
        return new JSONObject()
                .put("ab_test_enabled", true)
                .put("ab_test_id", id)
                .put("ab_test_end_time", System.currentTimeMillis() / 1000 + 3600)
                .put("ab_test_ratios", new JSONObject().put("b", weightOfB));
    }

    /** Keeps the remote values as a last load would have left them. */
    private static void storeRemoteValues(JSONObject remote) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config_manager", Context.MODE_PRIVATE)
                .edit().putString("remote_values", remote.toString()).commit();
    }

    /** The variant that the A/B test drew and stored, or null. */
    private static String drawnVariant() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ab_test", Context.MODE_PRIVATE).getString("ab_test_variant", null);
    }

    /** Back steps out of the play screen to the home screen, then leaves the app. */
    @Test
    public void backStepsOutThenLeaves() throws Exception {
        AppLauncher.skipTutorial();
        FragmentActivity main = (FragmentActivity) AppLauncher.start();
        AppLauncher.click(AppLauncher.find("play_button"));
        AppLauncher.settle(1500);
        assertNotNull(AppLauncher.find("pack_types_list"));

        // The first back only leaves the play screen; the second, below, closes the activity.
        main.onBackPressed();
        AppLauncher.settle(1500);
        assertNull(AppLauncher.find("pack_types_list"));
        assertNotNull(AppLauncher.find("play_button"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
