package app.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core2.AppState;
import app.ui.MainFragment;

import com.telvevel.game.AppLauncherAccess;

import matchserver.StandInServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's multiplayer button stays locked until unlocked, then opens multiplayer: the
 * lobby with the player's record, and from its start button a random match against the match
 * server stand-in's bot, whose game opens at its first round.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterMultiplayerTest {

    @Rule
    public final StandInServers servers = new StandInServers();

    @Test
    public void lockedThenOpensMultiplayer() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncherAccess.start();
        View button = AppLauncherAccess.find("sister_app_btn");
        button.performClick();
        AppLauncherAccess.settle(500);
        // While locked, the tap only shows a toast and adds no multiplayer fragment.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG));

        AppState.setMultiplayerUnlocked(true);
        ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).updateMultiplayerButton();
        AppLauncherAccess.find("sister_app_btn").performClick();
        AppLauncherAccess.settle(3000);
        MPPlayFragment play = (MPPlayFragment) activity.getSupportFragmentManager().findFragmentByTag(MPPlayFragment.TAG);
        assertNotNull(play.getChildFragmentManager().findFragmentByTag("MatchesFragment"));
        // The lobby: the player's record and the start button.
        assertEquals("0", waitFor("winsText").getText().toString());
        AppLauncherAccess.find("startButton").performClick();
        // A random match: alone in the queue, the stand-in pairs the player with its bot.
        TextView opponent = waitFor("opponent_name_text");
        assertTrue(opponent.getText().toString().startsWith("Bot "));
        // The images are fetched and the game opens at its first round.
        assertEquals("1/5", waitFor("roundCounter").getText().toString());
    }

    /** Runs the app until the view is shown (at most 30 s). */
    private static TextView waitFor(String id) throws Exception {
        // 60 rounds of 500 ms cap the wait at 30 s. A view still missing then comes back null, and
        // the caller's getText throws.
        for (int i = 0; i < 60 && AppLauncherAccess.find(id) == null; i++) {
            AppLauncherAccess.settle(500);
        }
        return (TextView) AppLauncherAccess.find(id);
    }
}
