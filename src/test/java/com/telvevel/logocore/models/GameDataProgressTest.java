/*
 * Checks that player progress written through the keyboard-mode and multiple-choice data classes
 * can be read back by AppState's loaders. RxJava's computation scheduler is replaced by a
 * TestScheduler, so a delayed save fires only when the test moves that clock. The io and
 * main-thread schedulers run work at once on the calling thread. The keyboard test relies on the
 * static KBGameData calls saving by themselves after MIN_TIME_PREF_SAVE seconds. The
 * multiple-choice test saves explicitly and then triggers the pending actions.
 */
package com.telvevel.logocore.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core2.AppState;

import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.KBLogoData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Logo;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A player's progress (answers, hints, clues) survives a save to the preferences and a reload. */
@RunWith(RobolectricTestRunner.class)
public class GameDataProgressTest {
    /** Runs the save delay; the writes themselves run at once. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // The handlers must be set before any save is scheduled; tearDown resets them so that
        // other tests get the normal schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static Logo logo(int lid, int pid) {
        return new Logo(lid, pid, 1, 1, "en", "Zentrix", "Z______", "", 0, 0, null, "l.png", "", "", 1, 1, 0);
    }

    @Test
    public void keyboardHintsCluesAndSolvedSurviveTheDelayedSave() {
        KBGameData.setLogoHints(logo(5101, 51), 2, 3);
        KBGameData.setLogoSolved(logo(5102, 51));
        // Moves the virtual clock by the full save delay so the pending write runs now; without
        // this, the reload would not see the hints or the solved logo.
        clock.advanceTimeBy(MCGameData.MIN_TIME_PREF_SAVE, TimeUnit.SECONDS);

        KBGameData reloaded = AppState.loadKBGameData();
        KBLogoData hinted = reloaded.getLogosById().get(5101);
        assertEquals(2, hinted.getHints());
        assertEquals(3, hinted.getClues());
        assertFalse(hinted.isSolved());
        assertTrue(reloaded.getLogosById().get(5102).isSolved());
        // Only 5102 is solved, so pack 51's answer count is 1; the hinted but unsolved 5101 does
        // not count.
        assertEquals(1, (int) KBGameData.calcPacksAnswersCounts().get(51));
    }

    @Test
    public void multipleChoiceAnswersAndBestAttemptSurviveASave() {
        MCGameData data = new MCGameData();
        MCPackData pack = MCPackData.create(61);
        data.getPackDataList().add(pack);
        CurrentAttempt attempt = pack.getCurrentAttempt();
        attempt.saveHints(6101, 1);
        attempt.saveAnswer(6101, MCLogoData.ANSWER_CORRECT);
        attempt.saveAnswer(6102, MCLogoData.ANSWER_INCORRECT_OPTION_2);
        attempt.setComplete(true);
        // Completing the attempt before the call is what lets updateBestAttempt report true for
        // this first attempt.
        assertTrue(pack.updateBestAttempt());
        data.saveGameDataInPref(true);
        // triggerActions runs the actions already due at the current virtual time without
        // advancing the clock.
        clock.triggerActions();

        MCPackData reloaded = AppState.loadMCGameData().getPackData(61);
        CurrentAttempt again = reloaded.getCurrentAttempt();
        assertEquals(1, again.getCorrect());
        assertEquals(1, again.getIncorrect());
        assertEquals(1, again.getHints(6101));
        assertTrue(again.isLogoSolved(6102));
        // One correct answer out of two answered gives a result of 50.
        assertEquals(50, again.getResult());
        assertEquals(1, reloaded.getBestAttempt().getCorrect());
    }
}
