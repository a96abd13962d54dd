package app.matches;

import static app.matches.MultiplayerScreens.text;
import static app.matches.MultiplayerScreens.waitFor;
import static app.matches.MultiplayerScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.telvevel.game.AppLauncherAccess;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import matchserver.SecondPlayer;
import matchserver.StandInServers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Invites from a second player (a socket client of the match server stand-in) while the app is in
 * the lobby: played at once, the waiting lobby starts the match (and a rematch the rival declines
 * is reported); rejected, the inviter is told.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchInviteTest {

    @Rule
    public final StandInServers servers = new StandInServers();
    private SecondPlayer rival;

    @Before
    public void setUp() throws Exception {
        MultiplayerScreens.openLobby();
        rival = new SecondPlayer(servers.content.getBaseUrl(), ConfigManager.getInstance().getSocketUrl(), "Rival");
    }

    @After
    public void tearDown() {
        rival.close();
    }

    /** The rival challenges the app's player; returns the match id. */
    private String invite() throws Exception {
        rival.send("createChallengeMatch", new JSONObject().put("size", 2)
                .put("opponentIds", new JSONArray().put(User.getInstance().getId())));
        String matchId = received("matchUpdated").getJSONObject("match").getString("id");
        assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
        return matchId;
    }

    /** Runs the app until the rival receives that event (at most 20 s). */
    private JSONObject received(String event) throws Exception {
        for (int i = 0; i < 80; i++) {
            JSONObject json = rival.poll(event);
            if (json != null) {
                return json;
            }
            AppLauncherAccess.settle(250);
        }
        throw new AssertionError("no " + event + " came");
    }

    @Test
    public void playNowStartsTheMatch() throws Exception {
        invite();
        AppLauncherAccess.find("playNowButton").performClick();
        // Both joined: the server starts loading; when both have the images, round 1 opens.
        received("startLoading");
        rival.send("loadingProgress", new JSONObject().put("progress", 100));
        assertEquals("1/5", waitForText("roundCounter", "1/5"));
        assertEquals("Rival", text("opponentName"));
    }

    @Test
    public void winByGivingUpThenRematchDeclined() throws Exception {
        invite();
        AppLauncherAccess.find("playNowButton").performClick();
        received("startLoading");
        rival.send("loadingProgress", new JSONObject().put("progress", 100));
        waitForText("roundCounter", "1/5");
        // The rival gives up: the app's player wins.
        rival.send("surrenderMatch", new JSONObject());
        assertEquals("You won", ((TextView) waitFor("outcomeText")).getText().toString());
        // A rematch goes to the rival, who declines it: the waiting lobby says so.
        AppLauncherAccess.find("rematchButton").performClick();
        String rematch = received("matchInvite").getJSONObject("match").getString("id");
        rival.send("rejectMatch", new JSONObject().put("matchId", rematch));
        assertNotNull(waitFor("Your opponent declined the match."));
    }

    @Test
    public void rejectTellsTheInviter() throws Exception {
        String matchId = invite();
        AppLauncherAccess.find("rejectButton").performClick();
        assertEquals(matchId, received("matchRejected").getJSONObject("match").getString("id"));
    }
}
