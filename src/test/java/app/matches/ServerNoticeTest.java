package app.matches;

import static app.matches.MultiplayerScreens.waitFor;
import static app.matches.MultiplayerScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.telvevel.game.AppLauncherAccess;

import java.util.HashMap;
import java.util.Map;

import matchserver.StandInServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the match server says outside a match, and losing it: a server message shows in the lobby;
 * a server error is a toast; the connection lost mid-game leaves the player waiting for the
 * result, told why.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {

    /**
     * Each test gets its own StandInServers, and servers.match is the match server that every
     * event here comes from.
     */
    @Rule
    public final StandInServers servers = new StandInServers();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the lobby screen.
        MultiplayerScreens.openLobby();
    }

    @Test
    public void messageAndErrorInTheLobby() throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("code", 1001);
        message.put("title", "Notice");
        message.put("message", "Matches pause at noon.");
        message.put("action", "none");
        // A serverMessage is shown in the lobby as its message text, which waitFor looks up by
        // that text.
        servers.match.getBroadcastOperations().sendEvent("serverMessage", message);
        assertEquals("Matches pause at noon.", ((TextView) waitFor("Matches pause at noon.")).getText().toString());

        Map<String, Object> error = new HashMap<>();
        error.put("code", 500);
        error.put("friendlyMessage", "Try again later.");
        error.put("action", "none");
        servers.match.getBroadcastOperations().sendEvent("serverError", error);
        // Polls the latest toast up to 20 times, 250 ms apart, about 5 seconds in all, and stops
        // as soon as it matches; the assertion below reports the failure if it never does.
        for (int i = 0; i < 20 && !"Try again later.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppLauncherAccess.settle(250);
        }
        assertEquals("Try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionLostMidGame() throws Exception {
        AppLauncherAccess.find("startButton").performClick();
        waitForText("roundCounter", "1/5");
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, then the CONNECTIVITY_ACTION broadcast, lets the app see the
        // device as offline before the server goes away.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        servers.match.stop();
        TextView notice = (TextView) waitFor("Your opponent disconnected. Waiting for the result...");
        assertEquals("Your opponent disconnected. Waiting for the result...", notice.getText().toString());
    }

    @Test
    public void matchFinishedElsewhereShowsItsResult() throws Exception {
        Map<String, Object> rival = new HashMap<>();
        rival.put("id", "rival1");
        rival.put("name", "Rival");
        rival.put("country", "");
        Map<String, Object> mine = new HashMap<>();
        // Uses the local player's own ID, so the app can tie this stats entry (score 60) and the
        // winners list to the player rather than to the rival (score 20).
        mine.put("id", com.telvevel.logocore.models.user.User.getInstance().getId());
        mine.put("score", 60);
        mine.put("status", "Joined");
        Map<String, Object> theirs = new HashMap<>();
        theirs.put("id", "rival1");
        theirs.put("score", 20);
        theirs.put("status", "Joined");
        Map<String, Object> played = new HashMap<>();
        played.put("id", "m1");
        played.put("type", "random");
        played.put("status", "Finished");
        played.put("group", "Finished");
        played.put("opponents", java.util.Arrays.asList(rival));
        played.put("playerStats", java.util.Arrays.asList(mine, theirs));
        // The winners list holds only the local player's ID, which agrees with the "Win" outcome
        // and the 60 to 20 scores that the result screen's "You won" is checked against.
        played.put("winners", java.util.Arrays.asList(mine.get("id")));
        Map<String, Object> finished = new HashMap<>();
        finished.put("outcome", "Win");
        finished.put("match", played);
        servers.match.getBroadcastOperations().sendEvent("matchFinished", finished);
        // The notice names the rival; its button opens the match's result.
        assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
        AppLauncherAccess.find("resultButton").performClick();
        assertEquals("You won", ((TextView) waitFor("outcomeText")).getText().toString());
    }
}
