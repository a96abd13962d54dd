/*
 * Holds one page of the matches list as Gson reads it: the "data" array becomes opponentMatches,
 * alongside group counts and the offset and count fields. offset and count are filled only by
 * deserialization, as no accessor reads or sets them.
 */
package com.telvevel.logocore.models.responses;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.multiplayer.GroupCounts;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;

public class MatchesResponse {

    private GroupCounts groupCounts;
    @SerializedName("data")
    private ArrayList<OpponentMatch> opponentMatches;
    private int offset;
    private int count;

    public GroupCounts getGroupCounts() {
        return groupCounts;
    }

    public ArrayList<OpponentMatch> getOpponentMatches() {
        return opponentMatches;
    }

    public void setGroupCounts(GroupCounts groupCounts) {
        this.groupCounts = groupCounts;
    }

    public void setOpponentMatches(ArrayList<OpponentMatch> opponentMatches) {
        this.opponentMatches = opponentMatches;
    }
}
