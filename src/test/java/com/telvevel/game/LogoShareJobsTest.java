/*
 * Drives the app under Robolectric as a person would, tapping views found by id or text, to check
 * two share flows: a logo page's share sheet, and the multiplayer invite link. The first test
 * needs only the app. The second starts a local content server and a match server pointed at it,
 * and stops both in its finally block even when an assertion fails.
 */
package com.telvevel.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core2.AppState;
import app.ui.MainFragment;

import com.corundumstudio.socketio.SocketIOServer;

import contentserver.ContentServer;
import contentserver.StandIn;

import matchserver.MatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sharing a logo and a multiplayer invite link, as a person goes through it. */
@RunWith(RobolectricTestRunner.class)
public class LogoShareJobsTest {

    /** A logo page's share button offers the share targets. */
    @Test
    public void logoPageOffersShareTargets() throws Exception {
        // Goes from Home through Brands and pack 1 to the first logo; the grid must be laid out
        // with at least one child, or getChildAt(0) gives null.
        AppLauncher.start();
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("Brands");
        PlayJobsTest.tap("pack 1");
        AbsListView logos = (AbsListView) AppLauncher.find("logosGrid");
        AppLauncher.click(logos.getChildAt(0));
        // Gives the logo page time to open before its share button is looked up.
        AppLauncher.settle(1500);
        PlayJobsTest.tap("shareButton");

        // Each target's id doubles as the assertion message, so a failure names the missing
        // button.
        for (String target : new String[] {"shareFeedButton", "shareMessengerButton", "shareFacebookStoriesButton",
                "shareInstagramStoriesButton", "shareInstagramButton", "shareWhatsAppButton"}) {
            assertNotNull(target, AppLauncher.find(target));
        }
    }

    /**
     * The lobby's invite screen shows a match link from the match server; its share button
     * opens the share apps' chooser with the link, and back from it the person is thanked and the
     * invite screen closes.
     */
    @Test
    public void inviteLinkIsShared() throws Exception {
        ContentServer content = StandIn.start();
        // The match server gets the content server's base and CDN URLs, so both serve the same
        // data.
        SocketIOServer match = MatchStandIn.start(content.getBaseUrl(), content.getCdnUrl());
        try {
            FragmentActivity activity = (FragmentActivity) AppLauncher.start();
            // Unlocking alone does not change Home; updateMultiplayerButton makes the button show
            // the unlocked state before it is tapped.
            AppState.setMultiplayerUnlocked(true);
            ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).updateMultiplayerButton();
            AppLauncher.click(AppLauncher.find("sister_app_btn"));
            AppLauncher.settleUntil(() -> AppLauncher.find("openButton") != null);
            AppLauncher.click(AppLauncher.find("openButton"));
            // The link view can exist before the match server's link arrives, so the wait also
            // needs text starting with "http".
            AppLauncher.settleUntil(() -> AppLauncher.find("linkText") != null
                    && ((TextView) AppLauncher.find("linkText")).getText().toString().startsWith("http"));
            String link = ((TextView) AppLauncher.find("linkText")).getText().toString();

            AppLauncher.click(AppLauncher.find("shareButton"));
            // The chooser's wrapped send intent is its EXTRA_INTENT; endsWith allows text placed
            // before the link.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
            // Returning RESULT_OK under the chooser's own request code plays back the person
            // coming back from the share app.
            shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
            AppLauncher.settleUntil(() -> AppLauncher.find("Thanks!") != null);
            assertNull(AppLauncher.find("linkText"));
        } finally {
            match.stop();
            content.stop();
        }
    }
}
