package com.telvevel.logocore.models.sync;

/**
 * Snapshot of the best finished attempt at a multiple-choice pack.
 */
public class BestAttempt {
    private int correct;
    private int incorrect;
    private long completedAt;

    /**
     * Copies the three values, so later changes to the attempt do not alter the best one.
     */
    public BestAttempt(CurrentAttempt attempt) {
        this.correct = attempt.getCorrect();
        this.incorrect = attempt.getIncorrect();
        this.completedAt = attempt.getCompletedAt();
    }

    public int getCorrect() {
        return correct;
    }
}
