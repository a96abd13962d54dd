/*
 * Models a match-finished message: an outcome string and, under the JSON key "match", the finished
 * match. Two parallel switches map the same outcome to a text for the user and a text for the
 * opponent, both taken from localized strings.
 */
package com.telvevel.logocore.models.socket;

import app.core2.Strings;
import app.context.SecondaryResourceIds;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.io.Serializable;

public class MatchFinishedObject implements Serializable {
    private String outcome;
    @SerializedName("match")
    private OpponentMatch opponentMatch;

    public MatchFinishedObject() {
    }

    /**
     * Maps "Win", "Loss" and "Tie" to opponent-facing texts and "Canceled" to the shared canceled
     * text; matching is exact and case-sensitive, so any other value, e.g. "win", yields an empty
     * string.
     */
    public String getOpponentGameResultMessage() {
        switch (outcome) {
            case "Win":
                return Strings.getString(SecondaryResourceIds.opponentMessageWin);
            case "Loss":
                return Strings.getString(SecondaryResourceIds.opponentMessageLoss);
            case "Tie":
                return Strings.getString(SecondaryResourceIds.opponentMessageTie);
            case "Canceled":
                return Strings.getString(SecondaryResourceIds.matchCanceled);
            default:
                return "";
        }
    }

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public String getOutcome() {
        return outcome;
    }

    /**
     * Same four outcomes as the opponent variant but with user-facing texts; only "Canceled" gives
     * the same string in both.
     */
    public String getUserGameResultMessage() {
        switch (outcome) {
            case "Win":
                return Strings.getString(SecondaryResourceIds.userMessageWin);
            case "Loss":
                return Strings.getString(SecondaryResourceIds.userMessageLoss);
            case "Tie":
                return Strings.getString(SecondaryResourceIds.userMessageTie);
            case "Canceled":
                return Strings.getString(SecondaryResourceIds.matchCanceled);
            default:
                return "";
        }
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }
}
