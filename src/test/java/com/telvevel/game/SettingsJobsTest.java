package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AuthManager;
import app.core.GuestSessionManager;
import app.core.LoginPresenter;
import app.core2.AppState;
import app.share.FacebookHelper;

import com.facebook.login.TestFacebook;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import matchserver.StandInServers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs that need the servers: signing out, the multiplayer edition's settings, the friends
 * scoreboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public final StandInServers servers = new StandInServers();

    @After
    public void tearDown() throws Exception {
        // Tests here change config values (one turns on multiplayer_standalone_mode); resetting
        // here keeps them out of later tests.
        AppLauncher.resetConfig();
    }

    /** Signed in with Facebook, log out in the settings goes on as a guest. */
    @Test
    public void logOutGoesOnAsAGuest() throws Exception {
        AppLauncher.start();
        // Waits for the start's own guest login to finish, so the Facebook sign-in below does not
        // begin while another login is still in progress.
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        try {
            AppLauncher.signInWithFacebook("facebook_signin_button");
            AppLauncher.settleUntil(FacebookHelper::isFacebookSessionActive);
            AppLauncher.click(AppLauncher.find("settings_button"));
            // Gives the settings screen time to open before its log-out button is looked up.
            AppLauncher.settle(1500);
            AppLauncher.click(AppLauncher.find("logoutButton"));
            // The button going away marks the end of the log-out; checking earlier could still see
            // the signed-in state.
            AppLauncher.settleUntil(() -> AppLauncher.find("logoutButton") == null);

            assertFalse(LoginPresenter.isSignedIn());
            assertTrue(GuestSessionManager.isGuestLoggedIn());
            assertNotNull(AppLauncher.find("loginButtonsContainer"));
        } finally {
            // Runs even when an assertion fails, so later tests start with no Facebook account and
            // no stored login state.
            TestFacebook.signInAs(null);
            AppState.clearAll();
        }
    }

    /**
     * The stand-alone multiplayer edition's lobby menu opens its settings; with nothing to
     * restore, restore stays hidden.
     */
    @Test
    public void multiplayerMenuOpensSettings() throws Exception {
        ConfigManager.getInstance().setBoolean("multiplayer_standalone_mode", true);
        assertEquals(MPMainActivity.class, AppLauncher.start().getClass());
        AppLauncher.settleUntil(() -> {
            // The sign-in choice may or may not appear, so it is tapped inside the wait whenever
            // it shows.
            if (AppLauncher.find("playAsGuestText") != null) { // the sign-in choice: play as a guest
                AppLauncher.click(AppLauncher.find("playAsGuestText"));
            }
            return AppLauncher.find("menuButton") != null;
        });
        AppLauncher.click(AppLauncher.find("menuButton"));
        AppLauncher.settle(500);
        // Tapping the "Log out" menu entry is what brings up the settings here, as the soundText
        // check below shows.
        AppLauncher.click(AppLauncher.find("Log out"));
        AppLauncher.settle(1000);
        assertNotNull(AppLauncher.find("soundText"));
        // Nothing has been bought, so there is nothing to restore and the button is absent.
        assertNull(AppLauncher.find("restorePurchasesButton"));
    }

    /**
     * The dashboard's login icon pulls out the scoreboard, which asks a guest to sign in;
     * signed in with Facebook there, it lists the player's score among the friends'.
     */
    @Test
    public void scoreboardDrawerSignsInAndListsScores() throws Exception {
        AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("dashboardLoginIcon");
        drawFrames();
        assertNotNull(AppLauncher.find("loginMessage"));
        // Named before the tap, so the login returns this account instead of failing.
        TestFacebook.signInAs("fb-person");
        try {
            AppLauncher.click(AppLauncher.find("facebookLoginButton"));
            AppLauncher.settle(500);
            AppLauncher.leaveAndReturn();
            // The Facebook account is another player: the play screen opens again for them.
            AppLauncher.settleUntil(() -> "facebook".equals(AppState.getLoginType()) && !AuthManager.getInstance().isInProgress());
            PlayJobsTest.tap("dashboardLoginIcon");
            // Up to 20 rounds of about one second of frames each (roughly 20 s), because the
            // scores arrive from the server.
            for (int i = 0; i < 20 && !scoresListed(); i++) {
                drawFrames();
            }
            assertTrue(scoresListed());
            assertNull(AppLauncher.find("loginMessage"));
        } finally {
            TestFacebook.signInAs(null);
            AppState.clearAll();
        }
    }

    /**
     * Draws the top window for a second of frames, as the screen would: the host draws nothing by
     * itself, and a drawer slides only as it is drawn.
     */
    private static boolean scoresListed() {
        // Null until the drawer shows the list; an empty adapter means the scores have not arrived
        // yet.
        RecyclerView scores = (RecyclerView) AppLauncher.find("scoresList");
        return scores != null && scores.getAdapter().getItemCount() > 0;
    }

    private static void drawFrames() throws Exception {
        // The bitmap only receives the drawing and is never read back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // 20 frames with 50 ms of settling each make about one second of drawing.
            AppLauncher.top().getWindow().getDecorView().draw(canvas);
            AppLauncher.settle(50);
        }
    }
}
