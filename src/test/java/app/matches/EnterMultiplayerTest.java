package app.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.core2.AppState;
import app.ui.MainFragment;

import com.corundumstudio.socketio.SocketIOServer;
import com.telvevel.game.AppLauncherAccess;

import contentserver.ContentServer;
import contentserver.StandIn;

import matchserver.MatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's multiplayer button stays locked until unlocked, then opens multiplayer. */
@RunWith(RobolectricTestRunner.class)
public class EnterMultiplayerTest {

    private ContentServer content;
    private SocketIOServer match;

    @Before
    public void setUp() throws Exception {
        content = StandIn.start();
        match = MatchStandIn.start(content.getBaseUrl(), content.getCdnUrl());
    }

    @After
    public void tearDown() {
        match.stop();
        content.stop();
    }

    @Test
    public void lockedThenOpensMultiplayer() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncherAccess.start();
        View button = AppLauncherAccess.find("sister_app_btn");
        button.performClick();
        AppLauncherAccess.settle(500);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG));

        AppState.setMultiplayerUnlocked(true);
        ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).updateMultiplayerButton();
        AppLauncherAccess.find("sister_app_btn").performClick();
        AppLauncherAccess.settle(3000);
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        assertNotNull(play.getChildFragmentManager().findFragmentByTag("MatchesFragment"));

    }
}
