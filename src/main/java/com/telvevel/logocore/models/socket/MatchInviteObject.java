/*
 * Describes a match invitation built either from a bare match id or from an opponent-joined event,
 * and records which of the two it came from in invitationType. Both constructors create a fresh
 * OpponentMatch instead of keeping an object passed in. opponentMatch is public and is also mapped
 * to the JSON key "match".
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.io.Serializable;

public class MatchInviteObject implements Serializable {
    /**
     * Kept by the id constructor; the OpponentJoinedObject constructor overwrites it with
     * OPPONENT_JOINED.
     */
    private InvitationType invitationType = InvitationType.DEFAULT_MATCH_INVITE;
    @SerializedName("match")
    public OpponentMatch opponentMatch;
    private MPPlayer creator;

    /**
     * Only the id is set (a plain invite); the creator stays null.
     */
    public MatchInviteObject(String matchId) {
        OpponentMatch opponentMatch = new OpponentMatch();
        opponentMatch.setId(matchId);
        this.opponentMatch = opponentMatch;
    }

    public MatchInviteObject(OpponentJoinedObject opponentJoinedObject) {
        OpponentMatch opponentMatch = new OpponentMatch();
        // Copies the event's match data into a new OpponentMatch through copyMatch instead of
        // holding the event's own match object.
        opponentMatch.copyMatch(opponentJoinedObject.getMatch());

        this.opponentMatch = opponentMatch;
        // The joining player from the event is stored as creator.
        this.creator = opponentJoinedObject.getPlayer();
        this.invitationType = InvitationType.OPPONENT_JOINED;
    }

    public MPPlayer getCreator() {
        return creator;
    }

    public InvitationType getInvitationType() {
        return invitationType;
    }

    public OpponentMatch getOpponentMatch() {
        return opponentMatch;
    }

    public void setCreator(MPPlayer creator) {
        this.creator = creator;
    }

    public void setInvitationType(InvitationType invitationType) {
        this.invitationType = invitationType;
    }

    public void setOpponentMatch(OpponentMatch opponentMatch) {
        this.opponentMatch = opponentMatch;
    }

    public enum InvitationType {
        DEFAULT_MATCH_INVITE,
        OPPONENT_JOINED
    }
}
