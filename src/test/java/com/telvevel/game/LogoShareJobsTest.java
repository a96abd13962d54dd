package com.telvevel.game;

import static org.junit.Assert.assertNotNull;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing a logo (J101), as a person goes through it. */
@RunWith(RobolectricTestRunner.class)
public class LogoShareJobsTest {

    /** J101: a logo page's share button offers the share targets. */
    @Test
    public void logoPageOffersShareTargets() throws Exception {
        AppLauncher.start();
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        PlayJobsTest.tap("pack 1");
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        AppLauncher.click(logos.getChildAt(0));
        AppLauncher.settle(1500);
        PlayJobsTest.tap("shareButton");

        for (String target : new String[] {"shareFeedButton", "shareMessengerButton", "shareFacebookStoriesButton",
                "shareInstagramStoriesButton", "shareInstagramButton", "shareWhatsAppButton"}) {
            assertNotNull(target, AppLauncher.find(target));
        }
    }
}
