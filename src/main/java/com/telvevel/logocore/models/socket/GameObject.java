/*
 * Bundles a match type with its logos and players and can be passed as a Serializable.
 * getOpponents filters the stored players by id to return everyone except the current user.
 */
package com.telvevel.logocore.models.socket;

import app.dialogs2.MatchWaitFragment;

import com.telvevel.logocore.models.multiplayer.MPPlayer;

import java.io.Serializable;
import java.util.ArrayList;

public class GameObject implements Serializable {
    private MatchWaitFragment.MatchType matchType;
    private ArrayList<LogoObject> logos;
    private ArrayList<MPPlayer> players;

    public GameObject() {
    }

    public ArrayList<LogoObject> getLogos() {
        return logos;
    }

    public MatchWaitFragment.MatchType getMatchType() {
        return matchType;
    }

    public ArrayList<MPPlayer> getPlayers() {
        return players;
    }

    public void setLogos(ArrayList<LogoObject> logos) {
        this.logos = logos;
    }

    public void setMatchType(MatchWaitFragment.MatchType matchType) {
        this.matchType = matchType;
    }

    public void setPlayers(ArrayList<MPPlayer> players) {
        this.players = players;
    }

    /**
     * Builds a new list of the players whose id differs from userId, keeping their order; e.g.
     * players A, B, C with userId B gives A, C. players must be set and every player id non-null,
     * since equals is called on it.
     */
    public ArrayList<MPPlayer> getOpponents(String userId) {
        ArrayList<MPPlayer> opponents = new ArrayList<>();
        for (int i = 0; i < getPlayers().size(); i++) {
            MPPlayer mpPlayer = getPlayers().get(i);
            if (!mpPlayer.getId().equals(userId))
                opponents.add(mpPlayer);
        }
        return opponents;
    }
}
