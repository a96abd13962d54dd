package app.matches;

import static app.matches.MultiplayerScreens.text;
import static app.matches.MultiplayerScreens.waitFor;
import static app.matches.MultiplayerScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import android.view.ViewGroup;

import com.telvevel.game.AppLauncherAccess;

import matchserver.StandInServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A random match against the match server stand-in's bot, played as a person would: each round's
 * answer is tapped, the right one is shown and the score follows the server's; after the last
 * round the result shows both scores and the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMatchTest {
    /**
     * Background colours of an answer row. NORMAL means untapped and PICKED means tapped while the
     * server's verdict is awaited. RIGHT and WRONG are the verdicts that answerOnce returns.
     */
    private static final int NORMAL = 0xFFFFFFFF;
    private static final int PICKED = 0xFFBBDEFB;
    private static final int RIGHT = 0xFFA5D6A7;
    private static final int WRONG = 0xFFEF9A9A;

    @Rule
    public final StandInServers servers = new StandInServers();

    @Test
    public void playsTheRoundsToTheResult() throws Exception {
        MultiplayerScreens.openLobby();
        AppLauncherAccess.find("startButton").performClick();
        for (int round = 1; round <= 5; round++) {
            // Each round starts only once the counter reads "n/5", so a tap never lands on the
            // previous round's answers.
            assertEquals(round + "/5", waitForText("roundCounter", round + "/5"));
            // The server's verdict: the pick is marked right (green) or wrong (red).
            int verdict = answerOnce();
            assertTrue(verdict == RIGHT || verdict == WRONG);
        }
        // The result: the score as played, the outcome both scores give, the head-to-head record.
        assertNotNull(waitFor("outcomeText"));
        int mine = Integer.parseInt(text("myScore"));
        int theirs = Integer.parseInt(text("opponentScore"));
        // The result screen's own score must match the in-game score.
        assertEquals(String.valueOf(mine), text("userScore"));
        assertEquals(mine > theirs ? "You won" : mine < theirs ? "You lost" : "Tie", text("outcomeText"));
        // After one match between the two players the record is "1 - 0" for a win, "0 - 1" for a
        // loss and "0 - 0" for a tie.
        assertEquals(mine > theirs ? "1 - 0" : mine < theirs ? "0 - 1" : "0 - 0", text("matchRecord"));
    }

    /**
     * Once played, the match is in the lobby's list (GET matches, as the match server stand-in
     * handed it to the content server stand-in): under Complete, with the bot and the record.
     */
    @Test
    public void playedMatchIsListedInTheLobby() throws Exception {
        MultiplayerScreens.openLobby();
        AppLauncherAccess.find("startButton").performClick();
        String bot = ((TextView) waitFor("opponent_name_text")).getText().toString();
        for (int round = 1; round <= 5; round++) {
            waitForText("roundCounter", round + "/5");
            answerOnce();
        }
        waitFor("outcomeText");
        String record = text("matchRecord");
        AppLauncherAccess.find("closeButton").performClick();
        waitFor("swipeRefresh");
        // The refresh makes the lobby fetch matches again, so the match just played is in the
        // list.
        MultiplayerScreens.pullToRefresh();
        // The row is resultView's parent, and its name and score are looked up inside that row
        // only.
        ViewGroup row = (ViewGroup) waitFor("resultView").getParent();
        assertNotNull(AppLauncherAccess.find("Complete"));
        assertEquals(bot, ((TextView) row.findViewById(app.context.R.id.nameText)).getText().toString());
        assertEquals(record, ((TextView) row.findViewById(app.context.R.id.scoreText)).getText().toString());
    }

    @Test
    public void surrenderThenRematch() throws Exception {
        FragmentActivity activity = MultiplayerScreens.openLobby();
        AppLauncherAccess.find("startButton").performClick();
        String bot = ((TextView) waitFor("opponent_name_text")).getText().toString();
        waitForText("roundCounter", "1/5");
        // The first game's view is kept so the rematch can be told apart by identity, since its
        // counter text is the same "1/5".
        View firstGame = AppLauncherAccess.find("roundCounter");
        // Back mid-game asks first; giving up loses the match.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppLauncherAccess.settle(500);
        AppLauncherAccess.find("confirmButton").performClick();
        assertEquals("You lost", ((TextView) waitFor("outcomeText")).getText().toString());
        // Rematch: the same opponent is challenged again, takes it, and a new game opens.
        AppLauncherAccess.find("rematchButton").performClick();
        // Waits up to 60 × 500 ms = 30 s for the counter view to be replaced by the rematch's.
        for (int i = 0; i < 60 && AppLauncherAccess.find("roundCounter") == firstGame; i++) {
            AppLauncherAccess.settle(500);
        }
        assertEquals("1/5", waitForText("roundCounter", "1/5"));
        assertNotSame(firstGame, AppLauncherAccess.find("roundCounter"));
        assertEquals(bot, text("opponentName"));
        assertNull(AppLauncherAccess.find("outcomeText"));
    }

    /**
     * Taps the first answer once the round takes answers, then waits for the server's verdict;
     * returns the first row's colour: green when it was right, red when wrong.
     */
    private static int answerOnce() throws Exception {
        boolean tapped = false;
        // Up to 80 × 250 ms = 20 s for the tap and the verdict together.
        for (int i = 0; i < 80; i++) {
            int color = firstRowColor();
            // Taps only once, and only on an untapped row. After the tap, PICKED still means
            // waiting.
            if (!tapped && color == NORMAL) {
                ((ViewGroup) AppLauncherAccess.find("answerList")).getChildAt(0).performClick();
                tapped = true;
            } else if (tapped && color != NORMAL && color != PICKED) {
                return color;
            }
            AppLauncherAccess.settle(250);
        }
        throw new AssertionError("no answer could be tapped");
    }

    /** The first answer row's background, or PICKED while the list is not shown. */
    private static int firstRowColor() {
        ViewGroup list = (ViewGroup) AppLauncherAccess.find("answerList");
        if (list == null || list.getChildCount() == 0) {
            // PICKED while no list is shown makes answerOnce neither tap nor return, so it keeps
            // waiting.
            return PICKED;
        }
        // Expects a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
    }
}
