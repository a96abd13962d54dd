package com.telvevel.logocore.models.socket;

import java.io.Serializable;

/**
 * One player's line in a match (the "playerStats" items of a match): id, status ("Surrendered",
 * "Rejected", ...) and score.
 */
public class PlayerStats implements Serializable {
    /**
     * Nothing in this class sets the fields, so they hold only what the parsed payload gave.
     */
    private String id;
    private String status;
    /**
     * Stays 0 when the payload has no score.
     */
    private int score;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }
}
