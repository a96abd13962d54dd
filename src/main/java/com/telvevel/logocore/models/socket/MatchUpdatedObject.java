/*
 * Wraps the updated match carried under the JSON key "match" of a match-updated message, read and
 * replaced through its accessors.
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.multiplayer.OpponentMatch;

public class MatchUpdatedObject {
    @SerializedName("match")
    private OpponentMatch opponentMatch;

    public MatchUpdatedObject() {
    }

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }
}
