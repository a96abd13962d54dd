package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import app.auth.AuthManager;
import app.auth.ErrorHandler;
import app.share.FacebookHelper;

import app.core.GuestSessionManager;
import app.core.LoginPresenter;
import app.core2.AppState;
import app.ui.MainFragment;

import com.corundumstudio.socketio.SocketIOServer;
import com.facebook.AccessToken;
import com.facebook.login.TestFacebook;
import com.google.android.gms.auth.api.signin.TestGoogle;
import com.telvevel.logocore.models.user.User;

import contentserver.ContentServer;
import contentserver.StandIn;

import matchserver.MatchStandIn;

import offers.Offer;
import offers.OffersManager;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** Login jobs from the app's start, on the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Tests that also need the match server start it from this server's base and CDN URLs.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // This runs after every test, pass or fail, so the next test's start never meets this
        // server.
        server.stop();
    }

    /** Starting the app signs in as a guest; the login type, not the Facebook token, says so. */
    @Test
    public void startOpensAGuestSession() throws Exception {
        AppLauncher.start();
        // Blocks until the guest login holds. State read before that would predate the login.
        StandIn.await(GuestSessionManager::isGuestLoggedIn);

        assertEquals("guest", AppState.getLoginType());
        // A guest still holds a session token, so an empty token here means no session was opened.
        assertFalse(AppState.getAuthToken().isEmpty());
        // Empty, not null: a guest session holds no Facebook token.
        assertEquals("", AppState.getFacebookToken());
    }

    /**
     * A request refused with "reauth" 201 (the stand-in's answer to an unknown token) signs
     * the guest in again silently; the login ends, so a later one is not dropped (as another
     * account).
     */
    @Test
    public void expiredTokenSignsInAgainSilently() throws Exception {
        Activity activity = AppLauncher.start();
        // This waits for the login to finish, not only for the guest flag. That way no login from
        // the start is still running when the token is replaced below.
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        // Kept so the account after the silent re-login can be compared with it.
        String before = User.getInstance().getId();
        AppState.setAuthToken("not-a-session");

        // A one-element array lets the anonymous callback write a result the test can read. It
        // stays null if neither callback runs.
        String[] message = new String[1];
        AuthManager.loadFriendsStats(activity, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                message[0] = "success";
            }

            @Override
            public void onError(String errorMessage) {
                message[0] = errorMessage;
            }
        });
        // The token moving away from the bad value shows that the re-login has run, not just that
        // nothing is in progress.
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress()
                && !AppState.getAuthToken().equals("not-a-session"));

        // Still null, so neither onSuccess nor onError was called: the caller sees no outcome of
        // the silent re-login.
        assertEquals(null, message[0]);
        assertEquals("guest", AppState.getLoginType());
        // The new guest is another account, and the app now holds its user.
        assertNotEquals(before, User.getInstance().getId());
    }

    /**
     * Home's Facebook button signs in (the stand-in's login gives the test's account);
     * back from the login screen the app logs in to the content server with its token as another
     * account (the socket reconnects under it), the session is a Facebook one, and the log-in offer
     * is ready to claim.
     */
    @Test
    public void facebookButtonSignsIn() throws Exception {
        SocketIOServer match = MatchStandIn.start(server.getBaseUrl(), server.getCdnUrl());
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        String guest = User.getInstance().getId();
        try {
            AppLauncher.signInWithFacebook("facebook_signin_button");
            // The offer is looked up before the wait so the wait can poll its state.
            Offer offer = ((OffersManager.HasOffers) activity).getOffersManager().getOffer(50);
            AppLauncher.settleUntil(offer::isCompleted); // the resume work runs in the background

            assertEquals("facebook", AppState.getLoginType());
            assertNotEquals(guest, User.getInstance().getId());
            assertTrue(FacebookHelper.isFacebookSessionActive());
            // Completed but not claimed: the player still has to claim it.
            assertFalse(offer.isClaimed());
            String session = AppState.getAuthToken();
            AppLauncher.leaveAndReturn(); // a later resume keeps the session: no new login
            AppLauncher.settle(1000);
            // An unchanged token after the resume means no second login ran.
            assertEquals(session, AppState.getAuthToken());
        } finally {
            // Clearing the Facebook account and app state lets later tests start as a fresh guest.
            TestFacebook.signInAs(null);
            AppState.clearAll();
            match.stop();
        }
    }

    /** Starts the app, waits for its guest session, and lets a Google sign-in give the test's account. */
    private static Activity startAsGuestWithAGoogleAccount() throws Exception {
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        // This is set only after the guest session is up. The Google button pressed later gets
        // this account.
        TestGoogle.signInAs("google-person");
        return activity;
    }

    /**
     * Home's Google button signs in (the stand-in gives the test's account); the app logs
     * in to the content server with its token as another account (the socket reconnects under it),
     * and the log-in offer is ready; an expired session signs in again with Google.
     * Signed in, Home's profile button shows the app and user details, and its button copies them.
     * Signed in, a reset without a network stops at the try-again dialog.
     * Settings' log-out then switches back to a guest.
     */
    @Test
    public void googleButtonSignsIn() throws Exception {
        SocketIOServer match = MatchStandIn.start(server.getBaseUrl(), server.getCdnUrl());
        Activity activity = startAsGuestWithAGoogleAccount();
        String guest = User.getInstance().getId();
        try {
            AppLauncher.click(AppLauncher.find("google_signin_button"));
            // Looked up before the wait so the wait can poll it.
            Offer offer = ((OffersManager.HasOffers) activity).getOffersManager().getOffer(51);
            AppLauncher.settleUntil(offer::isCompleted);

            assertEquals("google", AppState.getLoginType());
            assertTrue(LoginPresenter.isSignedIn());
            assertNotEquals(guest, User.getInstance().getId());
            assertFalse(offer.isClaimed());

            // With Google, a session refused as expired ("reauth" 201) is renewed silently
            // through the Google account, as the same player.
            String player = User.getInstance().getId();
            AppState.setAuthToken("not-a-session");
            // No callback, because the call only has to provoke the refusal and its outcome is not
            // checked.
            AuthManager.loadFriendsStats(activity, null);
            AppLauncher.settleUntil(() -> "google".equals(AppState.getLoginType()) && !AuthManager.getInstance().isInProgress()
                    && !AppState.getAuthToken().equals("not-a-session"));
            // The id is the same: renewal through Google keeps the player, while a guest re-login
            // gives another account.
            assertEquals(player, User.getInstance().getId());

            AppLauncher.settle(500);
            AppLauncher.click(AppLauncher.find("button_profile"));
            AppLauncher.settle(1000);
            AppLauncher.click(AppLauncher.find("Copy details"));
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The trailing "\n" stops a longer id that starts with this one from matching.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                    .contains("User: " + User.getInstance().getId() + "\n"));

            // Login state switching: Settings' log-out leaves Google for a guest account.
            AppLauncher.click(AppLauncher.find("settings_button"));
            AppLauncher.settle(1000);
            // A signed-in player's reset without a network stops at the try-again dialog.
            ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            // Null active network info reads as offline. The original info is saved above and put
            // back after the dialog check.
            shadowOf(network).setActiveNetworkInfo(null);
            AppLauncher.click(AppLauncher.find("resetButton"));
            AppLauncher.settle(1000);
            assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("TryAgainDialog"));
            // Restored before the log-out so the log-out is tested online.
            shadowOf(network).setActiveNetworkInfo(online);
            // Closes the try-again dialog so Settings' log-out button can be reached.
            AppLauncher.back();
            AppLauncher.settle(500);
            AppLauncher.click(AppLauncher.find("logoutButton"));
            // Both conditions are needed: the guest flag alone would not show that Google was
            // left.
            AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !LoginPresenter.isGoogleLoggedIn());
            assertFalse(LoginPresenter.isSignedIn());
        } finally {
            TestGoogle.signInAs(null);
            AppState.clearAll();
            match.stop();
        }
    }

    /**
     * Signed in with Google, Home's account button shows the account's menu, the player's
     * name over its log-out, which leaves a guest.
     */
    @Test
    public void googleAccountMenuSignsOut() throws Exception {
        SocketIOServer match = MatchStandIn.start(server.getBaseUrl(), server.getCdnUrl());
        startAsGuestWithAGoogleAccount();
        try {
            AppLauncher.click(AppLauncher.find("google_signin_button"));
            AppLauncher.settleUntil(() -> LoginPresenter.isSignedIn() && !AuthManager.getInstance().isInProgress());
            AppLauncher.settle(500);
            AppLauncher.click(AppLauncher.find("account_button"));
            AppLauncher.settle(500);
            View signOut = AppLauncher.find("Log out of Google");
            assertNotNull(signOut);
            // The name is searched for in the sign-out view's root, so it must be in the same
            // menu.
            assertNotNull(AppLauncher.find(signOut.getRootView(), User.getInstance().getName()));

            AppLauncher.click(signOut);
            AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !LoginPresenter.isGoogleLoggedIn());
            assertFalse(LoginPresenter.isSignedIn());
        } finally {
            TestGoogle.signInAs(null);
            AppState.clearAll();
            match.stop();
        }
    }

    /**
     * With the session gone (cleared, as a re-login does), Multiplayer asks to sign in; its
     * guest button signs in as a guest on the content server and opens the lobby.
     */
    @Test
    public void multiplayerAsGuest() throws Exception {
        SocketIOServer match = MatchStandIn.start(server.getBaseUrl(), server.getCdnUrl());
        try {
            FragmentActivity activity = (FragmentActivity) AppLauncher.start();
            AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
            // Clearing drops the session, as a re-login does, so Multiplayer has to ask to sign
            // in.
            AppState.clearAll();
            // Set after clearAll, which would otherwise clear it. The main fragment is then told
            // to update its button.
            AppState.setMultiplayerUnlocked(true);
            ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).updateMultiplayerButton();
            AppLauncher.click(AppLauncher.find("sister_app_btn"));
            AppLauncher.settle(1000);
            AppLauncher.click(AppLauncher.find("guestButton"));
            // winsText shows only in the lobby, so this waits for the lobby to open.
            AppLauncher.settleUntil(() -> AppLauncher.find("winsText") != null);

            assertTrue(GuestSessionManager.isGuestLoggedIn());
            // The guest button is gone once the lobby has replaced the sign-in prompt.
            assertNull(AppLauncher.find("guestButton"));
        } finally {
            match.stop();
        }
    }

    /**
     * A Facebook player who declined the friends list is asked again when the scoreboard
     * drawer opens (on the first launch); allowing it asks Facebook again, which now shares it.
     */
    @Test
    public void declinedFriendsListIsAskedAgain() throws Exception {
        AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        // Only public_profile is granted, so the friends list counts as declined.
        TestFacebook.signInAs("fb-person", "public_profile");
        try {
            AppLauncher.click(AppLauncher.find("facebook_signin_button"));
            AppLauncher.settle(500);
            // Leaving and coming back is what makes the app finish the Facebook login.
            AppLauncher.leaveAndReturn();
            AppLauncher.settleUntil(FacebookHelper::isFacebookSessionActive);
            PlayJobsTest.tap("play_button");
            PlayJobsTest.tap("dashboardLoginIcon");
            // The drawer slides in only as it is drawn, which Robolectric does not do: it is put open.
            ((DrawerLayout) AppLauncher.find("scoreboardDrawer")).openDrawer(GravityCompat.END, false);
            AppLauncher.settle(1000);
            assertNotNull(AppLauncher.find("Permissions"));

            TestFacebook.signInAs("fb-person"); // this time the person shares the friends list
            AppLauncher.click(AppLauncher.find("Allow"));
            AppLauncher.settle(1000);
            // The new grant includes the friends list.
            assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        } finally {
            TestFacebook.signInAs(null);
            AppState.clearAll();
        }
    }

    /**
     * An error answer "reauth" 204 (the provider's sign-in has lapsed) asks the person to sign
     * in again, with Facebook.
     */
    @Test
    public void lapsedSignInAsksToSignInAgain() throws Exception {
        Activity activity = AppLauncher.start();
        // A 401 carrying code 204 and "reauth" is built by hand. It is handled directly, with no
        // request made.
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"),
                "{\"code\":204,\"action\":\"reauth\",\"friendlyMessage\":\"Please sign in again.\"}");
        ErrorHandler.handleResponse(activity, Response.error(401, body), null);
        AppLauncher.settle(1000);

        assertNotNull(AppLauncher.find("Session expired"));
        // The sign-in again is offered with Facebook.
        assertNotNull(AppLauncher.find("facebookButton"));
    }
}
