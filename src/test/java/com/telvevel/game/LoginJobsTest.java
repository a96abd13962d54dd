package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.auth.AuthManager;
import app.auth.ErrorHandler;
import app.share.FacebookHelper;

import app.core.GuestSessionManager;
import app.core.LoginPresenter;
import app.core2.AppState;

import com.corundumstudio.socketio.SocketIOServer;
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
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J93: starting the app signs in as a guest; the login type, not the Facebook token, says so. */
    @Test
    public void startOpensAGuestSession() throws Exception {
        AppLauncher.start();
        StandIn.await(GuestSessionManager::isGuestLoggedIn);

        assertEquals("guest", AppState.getLoginType());
        assertFalse(AppState.getAuthToken().isEmpty());
        assertEquals("", AppState.getFacebookToken());
    }

    /**
     * J98: a request refused with "reauth" 201 (the stand-in's answer to an unknown token) signs
     * the guest in again silently; the login ends, so a later one is not dropped (J99: as another
     * account).
     */
    @Test
    public void expiredTokenSignsInAgainSilently() throws Exception {
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        String before = User.getInstance().getId();
        AppState.setAuthToken("not-a-session");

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
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress()
                && !AppState.getAuthToken().equals("not-a-session"));

        assertEquals(null, message[0]);
        assertEquals("guest", AppState.getLoginType());
        // J99: the new guest is another account, and the app now holds its user.
        assertNotEquals(before, User.getInstance().getId());
    }

    /**
     * J94, J84: Home's Facebook button signs in (the stand-in's login gives the test's account);
     * back from the login screen the session is a Facebook one, its token goes to the content
     * server with the friends upload, and the log-in offer is ready to claim.
     */
    @Test
    public void facebookButtonSignsIn() throws Exception {
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        TestFacebook.signInAs("fb-person");
        try {
            AppLauncher.click(AppLauncher.find("facebook_signin_button"));
            AppLauncher.settle(500);
            AppLauncher.leaveAndReturn();
            Offer offer = ((OffersManager.HasOffers) activity).getOffersManager().getOffer(50);
            AppLauncher.settleUntil(offer::isCompleted); // the resume work runs in the background

            assertEquals("facebook", AppState.getLoginType());
            assertEquals("fb-person", AppState.getFacebookToken());
            assertTrue(FacebookHelper.isFacebookSessionActive());
            assertFalse(offer.isClaimed());
        } finally {
            TestFacebook.signInAs(null);
            AppState.clearAll();
        }
    }

    /**
     * J95, J84: Home's Google button signs in (the stand-in gives the test's account); the app logs
     * in to the content server with its token as another account (the socket reconnects under it),
     * and the log-in offer is ready.
     */
    @Test
    public void googleButtonSignsIn() throws Exception {
        SocketIOServer match = MatchStandIn.start(server.getBaseUrl(), server.getCdnUrl());
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        String guest = User.getInstance().getId();
        TestGoogle.signInAs("google-person");
        try {
            AppLauncher.click(AppLauncher.find("google_signin_button"));
            Offer offer = ((OffersManager.HasOffers) activity).getOffersManager().getOffer(51);
            AppLauncher.settleUntil(offer::isCompleted);

            assertEquals("google", AppState.getLoginType());
            assertTrue(LoginPresenter.isSignedIn());
            assertNotEquals(guest, User.getInstance().getId());
            assertFalse(offer.isClaimed());
        } finally {
            TestGoogle.signInAs(null);
            AppState.clearAll();
            match.stop();
        }
    }

    /**
     * J97: an error answer "reauth" 204 (the provider's sign-in has lapsed) asks the person to sign
     * in again, with Facebook.
     */
    @Test
    public void lapsedSignInAsksToSignInAgain() throws Exception {
        Activity activity = AppLauncher.start();
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"),
                "{\"code\":204,\"action\":\"reauth\",\"friendlyMessage\":\"Please sign in again.\"}");
        ErrorHandler.handleResponse(activity, Response.error(401, body), null);
        AppLauncher.settle(1000);

        assertNotNull(AppLauncher.find("Session expired"));
        assertNotNull(AppLauncher.find("facebookButton"));
    }
}
