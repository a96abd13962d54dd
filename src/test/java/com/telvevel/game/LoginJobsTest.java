package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
}
