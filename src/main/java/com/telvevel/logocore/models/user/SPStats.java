package com.telvevel.logocore.models.user;

import com.telvevel.logocore.models.Game;

/**
 * Single-player progress of the user: score, logos solved and the multiple-choice tallies.
 */
public class SPStats {
    private int level;
    private int score;
    private int logosSolved;
    private int mcLogosSolved;
    private int mcCorrectStreak;
    private int mcLongestCorrectStreak;

    /**
     * The level of the current score from the level table; the stored level until the table is
     * loaded.
     */
    public int getLevel() {
        return Game.user_levels != null ? Game.user_levels.calcUserLevel(score) : level;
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
