package com.telvevel.logocore.models.viewModels;

import app.context.AppContext;
import app.context.R;

/**
 * The player levels: the score each level starts at and its name (resources user_level_scores and
 * user_level_names). Levels count from 1.
 */
public class UserLevelsViewModel {
    private final int[] scores = AppContext.getContext().getResources().getIntArray(R.array.user_level_scores);

    /** The level a score reaches. */
    public int calcUserLevel(int score) {
        int level = 1;
        // scores[level] is where level + 1 starts, and scores[0] is never compared. Example:
        // scores {0, 100, 300}; a score of 150 gives 2, and 300 gives 3. The result never exceeds
        // scores.length.
        while (level < scores.length && score >= scores[level]) {
            level++;
        }
        return level;
    }

    /** Points missing to the level after the given one; 0 at the top level. */
    public int calcScoreUntilNextLevel(int level, int score) {
        // Example: scores {0, 100, 300}, level 2, score 150 gives 300 − 150 = 150.
        return level < scores.length ? scores[level] - score : 0;
    }

    /** The name of a level; the first level's name below it, the last one's above. */
    public static String getNameById(int level) {
        String[] names = AppContext.getContext().getResources().getStringArray(R.array.user_level_names);
        // Levels 0 and below use names[0]; levels above the list use the last name. Example: five
        // names and level 7 give names[4].
        return names[Math.max(0, Math.min(names.length, level) - 1)];
    }
}
