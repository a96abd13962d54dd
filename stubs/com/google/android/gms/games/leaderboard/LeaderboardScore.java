// Stand-in for Play Games' LeaderboardScore (com.google.android.gms:play-services-games): one leaderboard row. No leaderboard is ever loaded here.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** A leaderboard entry as the app reads it. */
public interface LeaderboardScore {
    Player getScoreHolder();

    String getScoreHolderDisplayName();

    String getScoreHolderIconImageUrl();

    long getRawScore();

    long getRank();

    String getScoreTag();
}
