/*
 * Builds and prices the hint state for one logo, in one of two modes chosen by ConfigManager. In
 * multiple-choice mode a hint is just an index (at most two). In the other mode the hints are the
 * logo's comma-separated hint strings, validated against the uppercased name and merged with a
 * "freebie" pattern of pre-filled letters. Callers query canGetNext, canGetClue and canReveal,
 * then call getNext, useClue1/useClue2 or revealAnswer. Each purchase charges the User and
 * persists the new hint value through deductHints, either to the CurrentAttempt or to KBGameData.
 */
package com.telvevel.logocore.models;

import adapters.LogoViewHolder;

import android.util.Log;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Locale;

public class LogoHints {
    public static final String TAG = "LogoHints";

    /**
     * Number of hints multiple-choice mode offers; current never usefully goes beyond index 1
     * there.
     */
    private static final int MULTIPLE_QUIZ_MAX_HINTS = 2;

    protected String freebie_hint;

    protected String logo_clues;
    protected String clue_1;
    protected String clue_2;

    protected boolean has_freebie;
    protected ArrayList<String> hints_list;

    protected String logo_hints;

    protected String logo_lang;
    protected String logo_name;
    /**
     * Bitmask over the name's alphanumeric characters only: bit k set means the k-th letter
     * (skipping spaces and punctuation) is pre-filled in the freebie hint.
     */
    protected int filled_letters;
    protected CurrentAttempt currentAttempt;

    protected Logo logo;
    /**
     * Zero-based index of the last hint taken, -1 when none; revealAnswer also adds the reveal
     * cost to it, so getHintsValue then exceeds the hint count.
     */
    protected int current;
    protected int current_clues;
    protected int available_count;

    protected static final int clue_1_mask = 1;
    protected static final int clue_2_mask = 2;

    /**
     * Name and hints are uppercased with the logo's language locale so the character-by-character
     * comparison in isValid works on the same case; shown letters are merged into the freebie mask
     * only when the config asks for it.
     */
    public LogoHints(Logo logo, int completed_hints, int completed_clues) {
        this.logo = logo;
        this.logo_lang = logo.getLang();
        Locale loc = new Locale(logo_lang);
        this.logo_name = this.logo.getName().toUpperCase(loc);
        this.logo_hints = this.logo.getHints().toUpperCase(loc);

        filled_letters = this.logo.getFreeHintLetters();
        if (ConfigManager.getInstance().isFillShownLetters()) {
            filled_letters |= this.logo.getShownLetters();
        }

        initHints(completed_hints);
        initClues(completed_clues);
    }

    /**
     * Clues start at 0 here; currentAttempt is assigned after this(...) returns, so it is still
     * null while initHints runs, which is fine because only deductHints reads it.
     */
    public LogoHints(Logo logo, CurrentAttempt currentAttempt) {
        this(logo, currentAttempt.getHints(logo.getLid()), 0);
        this.currentAttempt = currentAttempt;
    }

    /**
     * Example, multiple-choice mode: completed 1 gives current 0 and available_count 2 - 1 = 1;
     * completed 0 gives current -1 and available_count 2.
     */
    protected void initHints(int completed) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (completed > 0) {
                current = completed - 1;
            } else {
                current = -1;
            }

            available_count = MULTIPLE_QUIZ_MAX_HINTS - (current + 1);
        } else {
            loadHintsList();

            // A stored count larger than the number of valid hints falls back to none taken; e.g.
            // 3 valid hints and completed 2 gives current 1 and available_count 1.
            if (completed <= 0 || completed > hints_list.size())
                current = -1;
            else
                current = completed - 1;

            available_count = hints_list.size() - (current + 1);
        }
    }

    protected void initClues(int completed) {
        loadClues();
        current_clues = completed;
    }

    /**
     * True for letters in the alphabet of the logo's language and for ASCII digits; everything
     * else is treated as punctuation or a separator.
     */
    protected boolean isAlphaNumeric(char ch) {
        return Game.languages.getLanguageById(this.logo_lang).getAlphbet().contains("" + ch) || ch >= '0' && ch <= '9';
    }

    protected boolean isFreebieHintChar(char ch) {
        return !isAlphaNumeric(ch) && !isSpace(ch) && !isDash(ch);
    }

    protected static boolean isSpace(char ch) {
        return (ch == ' ');
    }

    protected static boolean isDash(char ch) {
        return (ch == '-');
    }

    /**
     * Only the alphanumeric positions of the hint must match the name, so placeholder characters
     * such as '_' pass; a length mismatch rejects silently, while a letter mismatch is logged.
     */
    protected boolean isValid(String hint, String logo_name) {
        char[] hint_chars = hint.toCharArray();
        char[] logo_chars = logo_name.toCharArray();

        if (hint_chars.length != logo_chars.length)
            return false;

        for (int i = 0; i < hint_chars.length; i++) {
            if (isAlphaNumeric(hint_chars[i])) {
                if (hint_chars[i] != logo_chars[i]) {
                    Log.e(TAG, "Invalid hint '" + hint + "' in Logo '" + logo_name + "'");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a pattern as long as srcText with '_' for hidden letters and the real character
     * elsewhere.
     */
    protected String calcFreebieHint(String srcText, int value) {
        String marked = hintBitmaskToString(srcText, value);

        char[] charArray = srcText.toCharArray();
        String out_hint = "";

        boolean has_chars = false;

        for (int i = 0; i < charArray.length; i++) {
            // Spaces, dashes and punctuation arrive unchanged in marked, so every non-alphanumeric
            // position is copied; letters are copied only when their mask bit was set.
            if (isFreebieHintChar(charArray[i]) || marked.charAt(i) == charArray[i]) {
                out_hint = out_hint + charArray[i];
                has_chars = true;
            } else {
                out_hint = out_hint + "_";
            }
        }

        // Null means no character at all was revealed, e.g. a one-word name with mask 0;
        // loadHintsList then skips merging.
        if (!has_chars)
            return null;
        return out_hint;
    }

    /**
     * Fills each '_' of the hint with the freebie's letter at the same index; both strings must
     * have the name's length, which isValid has already checked for the hint.
     */
    protected static String applyFreebieHint(String freebie_hint, String hint) {
        char[] freebie_chars = freebie_hint.toCharArray();
        char[] out_hint = hint.toCharArray();

        String res = "";

        for (int i = 0; i < freebie_chars.length; i++) {
            char ch = freebie_chars[i];

            if (ch != '_' && out_hint[i] == '_' && ch != out_hint[i]) {
                out_hint[i] = ch;
            }

            res = res + out_hint[i];
        }

        return res;
    }

    /**
     * Example: "AB C" with mark 0b101. A keeps bit 0, B's bit 1 is clear and gives '_', the space
     * shifts the mask to 0b1001, and C reads bit 3, which gives "A_ C".
     */
    private String hintBitmaskToString(String source, int mark) {
        char[] charArray = source.toCharArray();
        String out_hint = "";

        for (int i = 0; i < charArray.length; i++) {
            if (isAlphaNumeric(charArray[i])) {
                // clue_1_mask is 1, so this simply tests bit i of the shifted mask.
                if ((mark & clue_1_mask << i) == (clue_1_mask << i)) {
                    out_hint = out_hint + charArray[i];
                } else {
                    out_hint = out_hint + "_";
                }
            } else {
                out_hint = out_hint + charArray[i];

                // Insert a zero bit at this position: bits from i upward move up by one
                int lowMask = (1 << i) - 1;
                // Covers bits i through length-1: 2^length minus 2^i.
                int highMask = (1 << (charArray.length - 1)) + (1 << (charArray.length - 1)) - (1 << i);
                mark = ((mark & highMask) << 1) | (lowMask & mark);
            }
        }

        return out_hint;
    }

    private void loadHintsList() {
        hints_list = new ArrayList<>();
        freebie_hint = calcFreebieHint(logo_name, filled_letters);

        has_freebie = (freebie_hint != null);

        // Hints failing isValid are dropped, so hints_list can be shorter than the number of
        // comma-separated entries.
        String[] hints_array = logo_hints.split(",");

        for (String hint : hints_array) {
            String real_hint = hint.trim();

            if (isValid(real_hint, logo_name)) {
                if (has_freebie)
                    real_hint = applyFreebieHint(freebie_hint, real_hint);

                hints_list.add(real_hint);
            }
        }
    }

    private void loadClues() {
        logo_clues = this.logo.getClues();
        // The pipe is escaped because split takes a regex; a missing second part leaves clue_2
        // empty, which hasClue2 reports as false.
        String[] splits = logo_clues.split("\\|");

        if (splits.length > 0)
            clue_1 = splits[0].trim();
        else
            clue_1 = "";

        if (splits.length > 1)
            clue_2 = splits[1].trim();
        else
            clue_2 = "";
    }

    public boolean canGetClue() {
        return User.getInstance().getHints() >= ConfigManager.getInstance().getClueHintCost();
    }

    /**
     * Multiple-choice mode prices the first and second hint differently; at current 1 it falls
     * through to the last line, where hasMore is false.
     */
    public boolean canGetNext() {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (current == -1) {
                return hasMore() && User.getInstance().getHints() >= ConfigManager.getInstance().getFirstHintCost();
            } else if (current == 0) {
                return User.getInstance().getHints() >= ConfigManager.getInstance().getSecondHintCost();
            }
        }

        return hasMore() && User.getInstance().getHints() >= ConfigManager.getInstance().getFirstHintCost();
    }

    /**
     * A reveal is offered only once every hint has been taken.
     */
    public boolean canReveal() {
        return !hasMore() && User.getInstance().getHints() >= ConfigManager.getInstance().getRevealCost();
    }

    public int getAvailableCount() {
        return available_count;
    }

    public String getClue1() {
        return clue_1;
    }

    public String getClue2() {
        return clue_2;
    }

    /**
     * Multiple-choice mode returns the index as text ("0" or "1"); the other mode returns the hint
     * string, falling back to the freebie pattern when no hint has been taken or current is past
     * the list.
     */
    public String getCurrent() {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (current >= 0 && current < MULTIPLE_QUIZ_MAX_HINTS) {
                return String.valueOf(current);
            }
        } else {
            if (current >= 0 && current < hints_list.size()) {
                return hints_list.get(current);
            }

            if (freebie_hint != null) {
                return freebie_hint;
            }
        }

        return null;
    }

    public CurrentAttempt getCurrentAttempt() {
        return currentAttempt;
    }

    public int getCurrentClues() {
        return current_clues;
    }

    public int getHintsCount() {
        return current + 1;
    }

    public int getHintsValue() {
        return current + 1;
    }

    public Logo getLogo() {
        return logo;
    }

    /**
     * incrementCurrent runs before charging so that deductHints persists the new hint value; when
     * nothing can be bought, the current hint is returned unchanged.
     */
    public String getNext() {
        if (canGetNext()) {
            incrementCurrent();

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                int price = 0;
                String reason = "";

                if (current == 0) {
                    price = ConfigManager.getInstance().getFirstHintCost();
                    reason = "hint_first";
                } else if (current == 1) {
                    price = ConfigManager.getInstance().getSecondHintCost();
                    reason = "hint_second";
                }

                useHint(this, price, reason);
            } else {
                useHint(this, ConfigManager.getInstance().getFirstHintCost(), "solving");
            }
        }

        return getCurrent();
    }

    public boolean hasClue1() {
        return !clue_1.isEmpty();
    }

    public boolean hasClue2() {
        return !clue_2.isEmpty();
    }

    public boolean hasMore() {
        return available_count > 0;
    }

    public void incrementCurrent() {
        current++;

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            available_count = MULTIPLE_QUIZ_MAX_HINTS - (current + 1);
        } else {
            available_count = hints_list.size() - (current + 1);
        }
    }

    public boolean isClue1Used() {
        return (current_clues & clue_1_mask) == clue_1_mask;
    }

    public boolean isClue2Used() {
        return (current_clues & clue_2_mask) == clue_2_mask;
    }

    protected void useHint(LogoHints hint, int count, String text) {
        deductHints(count, text, hint);
    }

    /**
     * The bit is set before charging so that the persisted clue mask includes it; affordability is
     * left to canGetClue, and a second call costs nothing.
     */
    public int useClue1() {
        if (!isClue1Used()) {
            current_clues |= clue_1_mask;
            useHint(this, ConfigManager.getInstance().getClueHintCost(), "clue_one");
        }

        return current_clues;
    }

    public int useClue2() {
        if (!isClue2Used()) {
            current_clues |= clue_2_mask;
            useHint(this, ConfigManager.getInstance().getClueHintCost(), "clue_two");
        }

        return current_clues;
    }

    /**
     * The logo passed in, not this.logo, is the one marked as revealed.
     */
    public void revealAnswer(LogoViewHolder holder, Logo logo) {
        if (canReveal()) {
            logo.setRevealUsed(true);

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                holder.resetAnswers();
                holder.selectAnswer(logo.getName());
            } else {
                holder.showAnswer(logo.getName());
            }

            // The reveal cost is added to current before useReveal so the stored hint value
            // reflects the reveal.
            current = current + ConfigManager.getInstance().getRevealCost();

            useReveal(this);
        }
    }

    private void useReveal(LogoHints hint) {
        deductHints(ConfigManager.getInstance().getRevealCost(), "reveal", hint);
    }

    /**
     * Multiple-choice progress is saved only when a CurrentAttempt was supplied through the second
     * constructor; otherwise the hint value and clue mask go to KBGameData.
     */
    private void deductHints(int hintCount, String reason, LogoHints logoHints) {
        User.getInstance().deductHints(hintCount, reason);
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (currentAttempt != null) {
                currentAttempt.saveHints(logoHints.getLogo().getLid(), logoHints.getHintsValue());
                MCGameData.saveCurrentAttempt(logoHints.getLogo().getPid(), currentAttempt);
            }
        } else {
            KBGameData.setLogoHints(logoHints.getLogo(), logoHints.getHintsValue(), logoHints.getCurrentClues());
        }
    }
}
