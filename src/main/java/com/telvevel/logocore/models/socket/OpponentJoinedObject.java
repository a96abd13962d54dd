package com.telvevel.logocore.models.socket;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;

import java.io.Serializable;

/**
 * Socket (and push) payload of "opponentJoined": the match the creator can now join and the player
 * who joined it.
 */
public class OpponentJoinedObject implements Serializable {
    /**
     * Serializable, since this also comes by push, so Match and MPPlayer must be serializable too.
     */
    private Match match;
    private MPPlayer player;

    public Match getMatch() {
        return match;
    }

    public MPPlayer getPlayer() {
        return player;
    }
}
