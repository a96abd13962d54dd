package com.telvevel.logocore.models.sync;

/**
 * Multiple-choice progress of one pack: the attempt in play, the best finished attempt and the
 * number of retakes.
 */
public class MCPackData {
    private int id;
    private CurrentAttempt currentAttempt;
    private BestAttempt bestAttempt;
    private int retakes;

    /**
     * A new pack has an empty attempt in play and no best attempt (null) until one completes.
     */
    public static MCPackData create(int packId) {
        MCPackData data = new MCPackData();
        data.id = packId;
        data.currentAttempt = new CurrentAttempt();
        return data;
    }

    public int getId() {
        return id;
    }

    public CurrentAttempt getCurrentAttempt() {
        return currentAttempt;
    }

    public void setCurrentAttempt(CurrentAttempt currentAttempt) {
        this.currentAttempt = currentAttempt;
    }

    public BestAttempt getBestAttempt() {
        return bestAttempt;
    }

    /**
     * Copies the completed current attempt into the best one when it has more correct answers.
     */
    public boolean updateBestAttempt() {
        // Strictly more correct answers: a tie keeps the earlier best attempt and its completion
        // time.
        if (currentAttempt.isComplete()
                && (bestAttempt == null || currentAttempt.getCorrect() > bestAttempt.getCorrect())) {
            // Takes a copy, so the current attempt can keep changing without touching the best
            // one.
            bestAttempt = new BestAttempt(currentAttempt);
            return true;
        }
        return false;
    }

    public int getRetakes() {
        return retakes;
    }

    /** A retake of the pack starts. */
    public void incrementAttempts() {
        // Only counts; the current attempt is not replaced here.
        retakes++;
    }
}
