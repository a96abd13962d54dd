package com.telvevel.logocore.models.socket;

/**
 * Socket payload of "answerResult": whether my answer was right, my running total of points and
 * the index of the right option.
 */
public class AnsResultObject {
    private boolean correct;
    /**
     * A running total, so the latest payload holds my current score.
     */
    private int points;
    /**
     * An index into the round's answers, in the same order as LogoObject.getAnswers.
     */
    private int correctAnswer;

    public boolean correctResult() {
        return correct;
    }

    /** My total points so far in the match, not the points of this round. */
    public int getPoints() {
        return points;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
