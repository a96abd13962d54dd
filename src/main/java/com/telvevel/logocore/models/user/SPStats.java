package com.telvevel.logocore.models.user;

/**
 * Single-player progress of the user: score, logos solved and the multiple-choice tallies.
 */
public class SPStats {
    private int level = 1; // a new player is at the first level (levels count from 1)
    private int score;
    private int logosSolved;
    private int mcLogosSolved;
    private int mcCorrectStreak;
    private int mcLongestCorrectStreak;

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public int getLogosSolved() {
        return logosSolved;
    }

    public int getMcLogosSolved() {
        return mcLogosSolved;
    }

    public int getMcCorrectStreak() {
        return mcCorrectStreak;
    }

    public int getMcLongestCorrectStreak() {
        return mcLongestCorrectStreak;
    }
}
