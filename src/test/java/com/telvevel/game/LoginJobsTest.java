package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.auth.AuthManager;

import app.core.GuestSessionManager;
import app.core2.AppState;

import contentserver.ContentServer;
import contentserver.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
     * the guest in again silently; the login ends, so a later one is not dropped.
     */
    @Test
    public void expiredTokenSignsInAgainSilently() throws Exception {
        Activity activity = AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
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
    }
}
