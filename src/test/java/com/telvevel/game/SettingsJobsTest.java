package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.auth.AuthManager;
import app.core.GuestSessionManager;
import app.core.LoginPresenter;
import app.core2.AppState;
import app.dialogs.AchievementDialogs;
import app.share.FacebookHelper;

import com.corundumstudio.socketio.SocketIOServer;
import com.facebook.login.TestFacebook;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import contentserver.ContentServer;
import contentserver.StandIn;

import matchserver.MatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings jobs that need the servers: signing out, and the multiplayer edition's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private ContentServer content;
    private SocketIOServer match;

    @Before
    public void setUp() throws Exception {
        content = StandIn.start();
        match = MatchStandIn.start(content.getBaseUrl(), content.getCdnUrl());
    }

    @After
    public void tearDown() throws Exception {
        match.stop();
        content.stop();
        AppLauncher.resetConfig();
    }

    /** J71: signed in with Facebook, log out in the settings goes on as a guest. */
    @Test
    public void logOutGoesOnAsAGuest() throws Exception {
        AppLauncher.start();
        AppLauncher.settleUntil(() -> GuestSessionManager.isGuestLoggedIn() && !AuthManager.getInstance().isInProgress());
        TestFacebook.signInAs("fb-person");
        try {
            AppLauncher.click(AppLauncher.find("facebook_signin_button"));
            AppLauncher.settle(500);
            AppLauncher.leaveAndReturn();
            AppLauncher.settleUntil(FacebookHelper::isFacebookSessionActive);
            AppLauncher.click(AppLauncher.find("settings_button"));
            AppLauncher.settle(1500);
            AppLauncher.click(AppLauncher.find("logoutButton"));
            AppLauncher.settleUntil(() -> AppLauncher.find("logoutButton") == null);

            assertFalse(LoginPresenter.isSignedIn());
            assertTrue(GuestSessionManager.isGuestLoggedIn());
            assertNotNull(AppLauncher.find("loginButtonsContainer"));
        } finally {
            TestFacebook.signInAs(null);
            AppState.clearAll();
        }
    }

    /**
     * J79: the stand-alone multiplayer edition's menu opens its settings (the lobby's menu item
     * makes this call); with nothing to restore, restore stays hidden.
     */
    @Test
    public void multiplayerMenuOpensSettings() throws Exception {
        ConfigManager.getInstance().setBoolean("multiplayer_standalone_mode", true);
        FragmentActivity activity = (FragmentActivity) AppLauncher.start();
        assertEquals(MPMainActivity.class, activity.getClass());
        AchievementDialogs.showMenuDialog(activity.getSupportFragmentManager());
        AppLauncher.settle(1000);
        assertNotNull(AppLauncher.find("soundText"));
        assertNull(AppLauncher.find("restorePurchasesButton"));
    }
}
