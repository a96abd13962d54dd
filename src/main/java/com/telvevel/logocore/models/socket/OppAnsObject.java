package com.telvevel.logocore.models.socket;

/**
 * Socket payload of "opponentAnswered": the option the opponent picked, whether it was right and
 * the opponent's running total of points.
 */
public class OppAnsObject {
    private boolean correct;
    /**
     * A running total, so the latest payload holds the opponent's score.
     */
    private int points;
    /**
     * An option index in the round's answers order, like AnsResultObject's correctAnswer.
     */
    private int answer;

    public boolean correctResult() {
        return correct;
    }

    /** The opponent's total points so far in the match. */
    public int getPoints() {
        return points;
    }

    public int getAnswer() {
        return answer;
    }
}
