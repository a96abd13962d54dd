package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;

/**
 * Socket payload of "opponentBusy": the match and the invited player who is in another game.
 */
public class OpponentBusyObject {
    /**
     * Only the id, unlike the other payloads, which carry the whole Match.
     */
    private String matchId;
    private MPPlayer player;

    public String getMatchId() {
        return matchId;
    }

    public MPPlayer getPlayer() {
        return player;
    }
}
