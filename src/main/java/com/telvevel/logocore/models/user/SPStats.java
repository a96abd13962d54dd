package com.telvevel.logocore.models.user;

import com.telvevel.logocore.models.Game;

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

    /** Points a logo solved in play adds to the score (a pack's unlock score counts answers). */
    public static final int LOGO_POINTS = 1;

    /** A logo solved in play: counted, its points added; the level follows the score up. */
    void logoSolved(boolean multipleChoice) {
        logosSolved++;
        mcLogosSolved += multipleChoice ? 1 : 0;
        score += LOGO_POINTS;
        level = Math.max(level, Game.user_levels.calcUserLevel(score));
    }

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
