package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.Match;

/**
 * Socket payload of "matchNotJoined": the reason ("alreadyPlayed", "full", "unavailable") and the
 * match, whose status tells the rest.
 */
public class MatchNotJoinedObject {
    /**
     * A plain string, so values beyond the three listed pass through unchecked.
     */
    private String reason;
    private Match match;

    public String getReason() {
        return reason;
    }

    public Match getMatch() {
        return match;
    }
}
