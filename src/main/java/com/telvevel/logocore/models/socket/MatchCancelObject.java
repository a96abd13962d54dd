package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

import java.io.Serializable;

/**
 * Socket (and push) payload of "matchCancelled" and "matchRejected": the match, the player who
 * acted and the reason ("playerReject", "playerCancel", "playerDisconnect", ...).
 */
public class MatchCancelObject implements Serializable {
    /**
     * Serializable, so Match and MPPlayer must be serializable too, or writing this object fails.
     */
    private Match match;
    private MPPlayer player;
    private String reason;

    public Match getMatch() {
        return match;
    }

    public MPPlayer getPlayer() {
        return player;
    }

    public String getReason() {
        return reason;
    }

    /**
     * The only setter, so the reason read later may differ from the one received.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Leaves out the player. The match prints through its own toString.
        return "MatchCancelObject{match=" + match + ", reason='" + reason + "'}";
    }
}
