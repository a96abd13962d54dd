package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.lang.reflect.Field;

import app.ads.AdManager;
import app.ads.MaxAdController;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads during play, as a person meets them on the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /** Closes the app and clears the progress this test made. */
    @After
    public void forgetProgress() throws Exception {
        // The app is closed first and the singletons are reset after it, because they outlive the
        // app and would hand this test's progress to the next test.
        AppLauncher.close();
        GameData.getInstance().reset();
        User.getInstance().reset();
    }

    /** Opening a pack (the pack-open ad step) shows the play screen's banner. */
    @Test
    public void packOpenShowsTheBanner() throws Exception {
        AppLauncher.start();
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        PlayJobsTest.tap("pack 1");
        // The grid must be there first, which shows the pack really opened before the banner is
        // checked.
        assertNotNull(AppLauncher.find("logosGrid"));
        View banner = AppLauncher.find("bannerAdView");
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The ads SDK was started, so the interstitial unit the pack-open step shows exists.
        MaxAdController ads = ((AdManager.AdManagerProvider) AppLauncher.top()).getAdManager().getAdController();
        // interstitialAd is private, so it is read by reflection. Renaming the field makes this
        // test throw NoSuchFieldException instead of failing the assertion.
        Field unit = MaxAdController.class.getDeclaredField("interstitialAd");
        unit.setAccessible(true);
        assertNotNull(unit.get(ads));
    }
}
