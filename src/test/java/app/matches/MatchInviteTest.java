package app.matches;

import static app.matches.MultiplayerScreens.text;
import static app.matches.MultiplayerScreens.waitFor;
import static app.matches.MultiplayerScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.telvevel.game.AppLauncherAccess;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import io.socket.thread.EventThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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
 * is reported); rejected, the inviter is told. And invites to them, by link or from the Facebook tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchInviteTest {

    @Rule
    public final StandInServers servers = new StandInServers();
    private SecondPlayer rival;

    @Before
    public void setUp() throws Exception {
        MultiplayerScreens.openLobby();
        // The rival talks to the same content and socket servers as the app.
        rival = new SecondPlayer(servers.content.getBaseUrl(), ConfigManager.getInstance().getSocketUrl(), "Rival");
    }

    @After
    public void tearDown() {
        rival.close();
    }

    /** The rival challenges the app's player; returns the match id. */
    private String invite() throws Exception {
        // A two-player challenge whose only opponent is the app's player.
        rival.send("createChallengeMatch", new JSONObject().put("size", 2)
                .put("opponentIds", new JSONArray().put(User.getInstance().getId())));
        // The rival's own matchUpdated carries the new match id.
        String matchId = received("matchUpdated").getJSONObject("match").getString("id");
        assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
        return matchId;
    }

    /**
     * Plays the shown invite now: both joined, the server starts loading; once the rival has the
     * images too, round 1 opens. Returns the round counter.
     */
    private String playNow() throws Exception {
        waitFor("playNowButton").performClick();
        received("startLoading");
        rival.send("loadingProgress", new JSONObject().put("progress", 100));
        // "1/5" is round 1 of 5.
        return waitForText("roundCounter", "1/5");
    }

    /** Runs the app until the rival receives that event (at most 20 s). */
    private JSONObject received(String event) throws Exception {
        // 80 tries of 250 ms each give the 20 s limit.
        for (int i = 0; i < 80; i++) {
            JSONObject json = rival.poll(event);
            if (json != null) {
                return json;
            }
            AppLauncherAccess.settle(250);
        }
        // The screen is printed before failing so the test log shows where the app was.
        AppLauncherAccess.printScreen();
        throw new AssertionError("no " + event + " came");
    }

    @Test
    public void playNowStartsTheMatch() throws Exception {
        invite();
        assertEquals("1/5", playNow());
        assertEquals("Rival", text("opponentName"));
    }

    @Test
    public void winByGivingUpThenRematchDeclined() throws Exception {
        invite();
        playNow();
        // The rival gives up: the app's player wins.
        rival.send("surrenderMatch", new JSONObject());
        assertEquals("You won", ((TextView) waitFor("outcomeText")).getText().toString());
        // A rematch goes to the rival, who declines it: the waiting lobby says so.
        AppLauncherAccess.find("rematchButton").performClick();
        String rematch = received("matchInvite").getJSONObject("match").getString("id");
        rival.send("rejectMatch", new JSONObject().put("matchId", rematch));
        assertNotNull(waitFor("Your opponent declined the match."));
    }

    /**
     * Rejected, the inviter is told; the match update that follows reaches the lobby's row on the
     * main thread (the socket client logs what its handlers throw, then its thread ends), and the
     * rejected request leaves the list.
     */
    @Test
    public void rejectTellsTheInviter() throws Exception {
        // Filled on the socket's event thread and read on the test thread, hence the copy-on-write
        // list.
        List<String> thrown = new CopyOnWriteArrayList<>();
        Handler socketLog = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    thrown.add(record.getThrown().toString());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // EventThread's logger receives what the socket client's handlers throw.
        Logger.getLogger(EventThread.class.getName()).addHandler(socketLog);
        try {
            String matchId = invite();
            assertNotNull(AppLauncherAccess.find("playButton")); // the request's row behind the invite
            AppLauncherAccess.find("rejectButton").performClick();
            assertEquals(matchId, received("matchRejected").getJSONObject("match").getString("id"));
            // Up to 20 × 250 ms = 5 s for the rejected row to leave the list.
            for (int i = 0; i < 20 && AppLauncherAccess.find("playButton") != null; i++) {
                AppLauncherAccess.settle(250);
            }
            assertNull(AppLauncherAccess.find("playButton"));
            // This exception means a view was touched off the main thread. The message lists
            // everything thrown.
            assertFalse(thrown.toString(), thrown.toString().contains("CalledFromWrongThreadException"));
        } finally {
            // Removed in finally so the handler does not outlive this test.
            Logger.getLogger(EventThread.class.getName()).removeHandler(socketLog);
        }
    }

    @Test
    public void laterThenTheRivalCancels() throws Exception {
        String matchId = invite();
        // Later: the invite waits in the lobby as a request row; its play button shows it again.
        AppLauncherAccess.find("playLaterButton").performClick();
        // The request row's play button shows the invite again.
        waitFor("playButton").performClick();
        assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
        AppLauncherAccess.find("playLaterButton").performClick();
        // The rival takes it back: the app's player is told.
        rival.send("rejectMatch", new JSONObject().put("matchId", matchId));
        assertNotNull(waitFor("The match was cancelled."));
    }

    @Test
    public void cancelARequestFromItsRow() throws Exception {
        String matchId = invite();
        AppLauncherAccess.find("playLaterButton").performClick();
        waitFor("cancelButton").performClick();
        waitFor("confirmButton").performClick();
        assertEquals(matchId, received("matchRejected").getJSONObject("match").getString("id"));
    }

    @Test
    public void linkInviteBringsTheRival() throws Exception {
        AppLauncherAccess.find("openButton").performClick();
        waitFor("linkText");
        String link = "";
        // The link fills in later. This polls up to 40 × 250 ms = 10 s, keeping the last text
        // read.
        for (int i = 0; i < 40 && (link = text("linkText")).isEmpty(); i++) {
            AppLauncherAccess.settle(250);
        }
        AppLauncherAccess.find("copyLinkButton").performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppLauncherAccess.find("linkText")
                .getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The rival opens the link: fetches the invite it names and joins; the app's player is told.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("match_id(?:=|%3D)(\\w+)").matcher(link);
        // If the link has no match_id, group(1) below throws IllegalStateException.
        m.find();
        rival.send("fetchMatchInvite", new JSONObject().put("matchId", m.group(1)).put("creatorId", User.getInstance().getId()));
        received("matchInvite");
        rival.send("joinMatch", new JSONObject().put("matchId", m.group(1)));
        assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
    }

    /**
     * With Facebook, the invite's Facebook tab signs in, then lists the player's Facebook
     * friends (the rival, linked on the server); tapping one challenges them.
     */
    @Test
    public void facebookTabChallengesAFriend() throws Exception {
        rival.linkFacebook("fb-rival");
        AppLauncherAccess.find("openButton").performClick();
        waitFor("facebookTab").performClick();
        try {
            AppLauncherAccess.signInWithFacebook("facebookLoginButton");
            assertEquals("Rival", ((TextView) waitFor("playerName")).getText().toString());
            assertNull(AppLauncherAccess.find("facebookLoginButton"));
            AppLauncherAccess.find("playerContainer").performClick();
            received("matchInvite");
        } finally {
            // Signed out in finally so later tests start without a Facebook user.
            com.facebook.login.TestFacebook.signInAs(null);
        }
    }

    /** Records on the content server a match the app's player won against this opponent. */
    private void addWonMatch(String id, String opponentId, String opponentName) throws Exception {
        String me = User.getInstance().getId();
        // Built with org.json and reparsed with Gson, because addMatch takes a Gson object.
        servers.content.addMatch(com.google.gson.JsonParser.parseString(new JSONObject().put("id", id)
                .put("type", "challenge").put("status", "Finished").put("group", "Finished").put("size", 2)
                .put("playerStats", new JSONArray().put(new JSONObject().put("id", me).put("status", "Joined").put("score", 60))
                        .put(new JSONObject().put("id", opponentId).put("status", "Joined").put("score", 20)))
                .put("opponents", new JSONArray().put(new JSONObject().put("id", opponentId).put("name", opponentName).put("country", "")))
                .put("winners", new JSONArray().put(me)).put("createdBy", opponentId).toString()).getAsJsonObject());
    }

    @Test
    public void finishedRowShowsHeadToHeadAndRematches() throws Exception {
        addWonMatch("m1", rival.id, "Rival"); // as the servers keep it
        MultiplayerScreens.pullToRefresh();
        // Its row opens the head-to-head record with the rival, whose Rematch challenges them again.
        waitFor("resultView");
        AppLauncherAccess.find("detailsArea").performClick();
        assertEquals("Rival", ((TextView) waitFor("opponentName")).getText().toString());
        AppLauncherAccess.find("rematchButton").performClick();
        received("matchInvite");
    }

    /**
     * With more finished matches than the lobby's first page, the group ends in "View more",
     * whose dialog pages in every one of them.
     */
    @Test
    public void viewMoreListsTheWholeGroup() throws Exception {
        // Five won matches, more than the lobby's first page of three.
        for (int i = 1; i <= 5; i++) {
            addWonMatch("m" + i, "o" + i, "Opponent " + i);
        }
        MultiplayerScreens.pullToRefresh();
        androidx.recyclerview.widget.RecyclerView lobby = (androidx.recyclerview.widget.RecyclerView) waitFor("matchesList");
        // The stats row, the group's header, its first page of three, and "View more" at its end.
        assertEquals(6, lobby.getAdapter().getItemCount());
        // Scrolled so the "View more" row at position 5 is bound and can be found.
        lobby.scrollToPosition(5);
        AppLauncherAccess.settle(500);
        waitFor("View more").performClick();
        AppLauncherAccess.settle(1000);
        android.view.View row = waitFor("Opponent 1"); // past the lobby's first page
        // Climbs from the row to the dialog's list. If no RecyclerView is above it, getParent()
        // runs out and the cast fails.
        while (!(row instanceof androidx.recyclerview.widget.RecyclerView)) { // the dialog's list
            row = (android.view.View) row.getParent();
        }
        assertEquals(5, ((androidx.recyclerview.widget.RecyclerView) row).getAdapter().getItemCount());
    }

    @Test
    public void inviteOnTheHomeScreenOpensTheMatch() throws Exception {
        android.app.Activity activity = AppLauncherAccess.top();
        // Back leaves the lobby for the home screen, which sister_app_btn confirms.
        activity.onBackPressed();
        AppLauncherAccess.settle(1000);
        assertNotNull(waitFor("sister_app_btn"));
        invite();
        // Play now from the home screen: a short loading overlay, then the multiplayer screen, which
        // shows the invite again there.
        AppLauncherAccess.find("playNowButton").performClick();
        waitFor("winsText");
        assertEquals("1/5", playNow());
    }

    @Test
    public void inviteInTheBackgroundIsANotification() throws Exception {
        AppLauncherAccess.leave();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = AppLauncherAccess.top().getPackageName();
        process.pid = android.os.Process.myPid();
        // The app's process is reported as cached, so the invite arrives as a notification instead
        // of on screen.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) AppLauncherAccess.top()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        rival.send("createChallengeMatch", new JSONObject().put("size", 2)
                .put("opponentIds", new JSONArray().put(User.getInstance().getId())));
        android.app.NotificationManager notifications = (android.app.NotificationManager) AppLauncherAccess.top()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Up to 40 × 250 ms = 10 s for the notification to be posted.
        for (int i = 0; i < 40 && org.robolectric.Shadows.shadowOf(notifications).size() == 0; i++) {
            AppLauncherAccess.settle(250);
        }
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(true, String.valueOf(org.robolectric.Shadows.shadowOf(shown).getContentText()).contains("Rival"));
    }

    @Test
    public void leftGameIsGivenUpAtTheNextLaunch() throws Exception {
        invite();
        playNow();
        // The app is started afresh while its socket still plays: the left game is given up.
        AppLauncherAccess.start();
        // The app's player gave up the left game, so the rival is told it won.
        assertEquals("Win", received("endGame").getString("outcome"));
    }

    @Test
    public void inviteDuringAGameIsShownAfterTheResult() throws Exception {
        android.app.Activity activity = AppLauncherAccess.top();
        AppLauncherAccess.find("startButton").performClick();
        waitForText("roundCounter", "1/5");
        rival.send("createChallengeMatch", new JSONObject().put("size", 2)
                .put("opponentIds", new JSONArray().put(User.getInstance().getId())));
        received("matchUpdated");
        AppLauncherAccess.settle(1000);
        // No invite dialog is shown during a game.
        assertNull(AppLauncherAccess.find("playNowButton"));
        // The player gives up the game; once the result is closed, the held-back invite shows.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        waitFor("confirmButton").performClick();
        waitFor("outcomeText");
        AppLauncherAccess.find("closeButton").performClick();
        assertNotNull(waitFor("playNowButton"));
        assertEquals("Rival", text("playerName"));
    }
}
