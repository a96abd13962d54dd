package com.telvevel.logocore.models.multiplayer.responses;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;

/**
 * Response of GET matches/withOpponent/{id}: the JSON "data" array of matches against one
 * opponent.
 */
public class OpponentMatchesResponse {
    /**
     * Maps the JSON key "data" to this field. getMatches has no empty-list fallback, so it can
     * return null.
     */
    @SerializedName("data")
    private ArrayList<OpponentMatch> matches;

    public ArrayList<OpponentMatch> getMatches() {
        return matches;
    }
}
