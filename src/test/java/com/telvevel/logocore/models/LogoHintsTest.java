/*
 * Checks LogoHints on made-up logos: which letters the free-letter bits and hint patterns show,
 * what hints and clues take from the User balance, and that the counts stored through KBGameData,
 * when passed back to the constructor, restore the state.
 */
package com.telvevel.logocore.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.context.AppContext;
import app.db.DatabaseHolder;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which letters a hint shows, what hints and clues cost, and that the state is kept per logo. */
@RunWith(RobolectricTestRunner.class)
public class LogoHintsTest {
    /**
     * Both are shared singletons, so the hint balance carries over between tests; each test reads
     * it just before spending and compares differences.
     */
    private final ConfigManager config = ConfigManager.getInstance();
    private final User user = User.getInstance();

    @Before
    public void setUp() throws Exception {
        DatabaseHolder.init(AppContext.getContext());
        Game.languages = new LanguagesViewModel();
        user.awardHints(100);
    }

    private static Logo logo(int lid, String name, String hints, int freeLetters) {
        return new Logo(lid, 52, 1, 1, "en", name, hints, "Made up|Seven letters", freeLetters, 0, null,
                "l.png", "", "", 1, 1, 0);
    }

    @Test
    public void hintsShowTheFreeLettersThenEachPatternAndChargeTheFirstHintCost() {
        // Bits count from the lowest: 0b10 sets bit 1, the second letter, so only E shows. Of the
        // comma-separated patterns, ZQ_____ puts Q where the name has E, so two remain.
        Logo logo = logo(5201, "Zentrix", "Z______, Z_____X ,ZQ_____", 0b10);
        LogoHints hints = new LogoHints(logo, 0, 0);
        assertEquals("free letters only", "_E_____", hints.getCurrent());
        assertEquals("the pattern that does not fit the name is dropped", 2, hints.getAvailableCount());
        assertFalse(hints.canReveal());

        int balance = user.getHints();
        // Each hint adds its pattern's letters to those shown and costs the first hint cost; once
        // the patterns run out, getNext repeats the text and charges nothing.
        assertEquals("ZE_____", hints.getNext());
        assertEquals(balance - config.getFirstHintCost(), user.getHints());
        assertEquals("ZE____X", hints.getNext());
        assertFalse(hints.canGetNext());
        assertEquals("no third hint", "ZE____X", hints.getNext());
        assertEquals(balance - 2 * config.getFirstHintCost(), user.getHints());
        assertEquals(2, KBGameData.getLogoHints(logo));
        assertEquals("reveal opens once hints run out", user.getHints() >= config.getRevealCost(), hints.canReveal());

        // The second argument is the number of hints already used.
        assertEquals("a reopened logo resumes", "ZE____X", new LogoHints(logo, 2, 0).getCurrent());
    }

    @Test
    public void freeLetterBitsCountOnlyLettersAndDigits() {
        // Only letters and digits take a bit; '#' and the space stay shown. For Marlo Foods, bits
        // 0, 5 and 9 fall on M, F and the last s.
        assertEquals("#_E___", new LogoHints(logo(5202, "#Vexel", "", 0b10), 0, 0).getCurrent());
        assertEquals("M____ F___S", new LogoHints(logo(5203, "Marlo Foods", "", 0b1000100001), 0, 0).getCurrent());
    }

    @Test
    public void eachClueIsChargedOnce() {
        Logo logo = logo(5204, "Zentrix", "Z______", 0);
        LogoHints hints = new LogoHints(logo, 0, 0);
        assertEquals("Made up", hints.getClue1());
        int balance = user.getHints();
        // Clue 1 is flag 1 and clue 2 is flag 2, so both together give 3; the repeated useClue1 is
        // not charged again.
        assertEquals(1, hints.useClue1());
        assertEquals(1, hints.useClue1());
        assertEquals(balance - config.getClueHintCost(), user.getHints());
        assertEquals(3, hints.useClue2());
        assertEquals(balance - 2 * config.getClueHintCost(), user.getHints());
        assertEquals(3, KBGameData.getLogoClues(logo));
        assertTrue(new LogoHints(logo, 0, 3).isClue2Used());
    }
}
