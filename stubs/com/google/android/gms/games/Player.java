// Stand-in for Play Games' Player (com.google.android.gms:play-services-games): a leaderboard score's holder.
package com.google.android.gms.games;

/** A Play Games player. */
public interface Player {
    /**
     * Only the id here; the real Player has many more getters.
     */
    String getPlayerId();
}
