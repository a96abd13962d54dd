package com.telvevel.logocore.models.multiplayer;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A match as the current user sees it: the match plus its opponents and the user's head-to-head
 * record against them. Equal by id, so lists can drop duplicates.
 */
public class OpponentMatch extends Match {
    private ArrayList<MPPlayer> opponents;
    private int myWins;
    private int myLosses;

    public OpponentMatch() {
    }

    public ArrayList<MPPlayer> getOpponents() {
        return opponents;
    }

    public int getMyWins() {
        return myWins;
    }

    public int getMyLosses() {
        return myLosses;
    }

    @Override
    public boolean equals(Object o) {
        // Any other class never equals this one, even a plain Match with the same id. Two matches
        // with null ids are equal.
        return o instanceof OpponentMatch && Objects.equals(getId(), ((OpponentMatch) o).getId());
    }

    @Override
    public int hashCode() {
        // Must hash the id alone, as equals compares, or sets and maps will keep duplicates.
        return Objects.hashCode(getId());
    }
}
