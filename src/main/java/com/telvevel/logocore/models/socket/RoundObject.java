package com.telvevel.logocore.models.socket;

import java.io.Serializable;

/**
 * Socket payload of "startGame" and "nextRound": the 0-based round (an index into the match's
 * logos) and the round's time base, to which the client adds the seconds taken when it answers.
 */
public class RoundObject implements Serializable {
    private int round;
    /**
     * A double, so the seconds the client adds keep their fraction.
     */
    private double time;

    public int getRound() {
        return round;
    }

    public double getTime() {
        return time;
    }
}
