/*
 * Checks the configuration-driven sister-app button on the home screen. The test writes three
 * config values, starts the app through AppLauncher and clicks the button found by its label. It
 * then reads the activity intents that Robolectric recorded, using next(). On the first click no
 * package by that name is known, so the started intent's data must name the package and carry the
 * encoded referrer. Once a launcher activity for that package is registered, the same click must
 * start that activity's component.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.telvevel.logocore.models.config.ConfigManager;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The home screen's sister-app button, when the configuration switches it on: it opens the
 * sister app's store page with a referrer, or the sister app itself once installed.
 */
@RunWith(RobolectricTestRunner.class)
public class SisterAppTest {

    @After
    public void tearDown() throws Exception {
        // The values set in the test live in the ConfigManager singleton, so they are cleared here
        // to keep the button from showing in later tests.
        AppLauncher.resetConfig();
    }

    @Test
    public void buttonOpensTheStoreThenTheInstalledApp() throws Exception {
        // Set before AppLauncher.start() so the home screen is built with the button on; the label
        // is also the text that find() matches below.
        ConfigManager.getInstance().setBoolean("sister_app_btn_enabled", true);
        ConfigManager.getInstance().setString("sister_app_btn_label", "Word Quiz");
        ConfigManager.getInstance().setString("sister_app_btn_package", "com.example.sister");
        AppLauncher.start();

        AppLauncher.click(AppLauncher.find("Word Quiz"));
        String store = next().getDataString();
        // The referrer is checked in URL-encoded form: %3D is '=', so the store link holds
        // utm_source=sister_app_btn encoded inside it.
        assertTrue(store, store.contains("com.example.sister") && store.contains("utm_source%3Dsister_app_btn"));

        // Registering an activity with a MAIN/LAUNCHER filter lets the package manager report a
        // launchable activity for the package, which the second click's assertion depends on.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName("com.example.sister", "com.example.sister.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        AppLauncher.click(AppLauncher.find("Word Quiz"));
        assertEquals(main, next().getComponent());
    }

    private static Intent next() {
        // Idling the main looper first runs any work the click posted, so the intent is recorded
        // before it is read; getNextStartedActivity removes the intent it returns, so each call
        // yields the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
