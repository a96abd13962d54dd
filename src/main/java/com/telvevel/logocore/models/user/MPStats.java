/*
 * Holds the user's multiplayer totals. There are no setters here, so the fields start at zero and
 * only change when Gson fills them from the user's stored or server JSON.
 */
package com.telvevel.logocore.models.user;

/**
 * Multiplayer totals of the user.
 */
public class MPStats {
    private int totalPoints;
    private int totalMatches;
    private int totalWins;
    private int totalTies;
    private int totalLosses;
    private int totalCorrect;
    private int totalWrong;

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalWins() {
        return totalWins;
    }

    public int getTotalLosses() {
        return totalLosses;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalWrong() {
        return totalWrong;
    }
}
