package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

import java.util.ArrayList;

/**
 * Socket payload of "matchJoined": the match (id, size) and every player in it, the receiver
 * included.
 */
public class MatchJoinedObject {
    private Match match;
    private ArrayList<MPPlayer> players;

    public Match getMatch() {
        return match;
    }

    public ArrayList<MPPlayer> getPlayers() {
        return players;
    }

    /** Every player whose id differs from userId. */
    public ArrayList<MPPlayer> getOpponents(String userId) {
        // Builds a new list on each call and keeps the players' order.
        ArrayList<MPPlayer> opponents = new ArrayList<>();
        // Throws NullPointerException when players is null.
        for (MPPlayer player : players) {
            // Throws if a player's id is null. A null userId matches nobody, so every player is
            // returned.
            if (!player.getId().equals(userId)) {
                opponents.add(player);
            }
        }
        return opponents;
    }
}
