/*
 * Records one multiple-choice logo's outcome as an answer code and a hint count.
 */
package com.telvevel.logocore.models.sync;

import app.core2.Logger;

public class MCLogoData
{
    public static final int ANSWER_CORRECT = 0;
    public static final int ANSWER_INCORRECT_OPTION_1 = 1;
    public static final int ANSWER_INCORRECT_OPTION_2 = 2;
    public static final int ANSWER_INCORRECT_OPTION_3 = 3;
    public static final int ANSWER_INCORRECT_OPTION_UNKNOWN = -1;
    /**
     * The only code that means unanswered; isSolved is false for this value alone.
     */
    public static final int ANSWER_NONE = -10;
    public static final int DUMMY_LOGO_ID = -1;
    private int id;
    private int answer; //0: Correct, 1-3: Incorrect (maps to selected option)
    private int hints; //Hints used on the logo

    public MCLogoData(final int id) {
        this.id = id;
        this.answer = ANSWER_NONE;
        this.hints = 0;
    }

    /**
     * Stores the answer without the ANSWER_NONE check that setAnswer applies.
     */
    public MCLogoData(final int id, final int answer) {
        this.id = id;
        this.answer = answer;
        this.hints = 0;
    }

    public int getAnswer() {
        return answer;
    }

    public int getHints() {
        return hints;
    }

    public int getId() {
        return id;
    }

    public boolean isCorrect() {
        return answer == ANSWER_CORRECT;
    }

    public boolean isSolved() {
        return answer != ANSWER_NONE;
    }

    /**
     * Rejects ANSWER_NONE with an error log, so this method can never make an answered logo
     * unanswered again.
     */
    public void setAnswer(final int answer) {

        if (answer == ANSWER_NONE) {
            Logger.error("GameData", "Invalid answer! Answer index can not be " + ANSWER_NONE);
            return;
        }

        this.answer = answer;
    }

    public void setHints(final int hints) {
        this.hints = hints;
    }

    public void setId(final int id) {
        this.id = id;
    }

}
