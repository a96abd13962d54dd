/*
 * Holds the match and creator ids of a challenge and can be passed between components as a
 * Serializable.
 */
package com.telvevel.logocore.models.socket;

import app.core.DynamicLinkHelper;

import java.io.Serializable;

public class ChallengeRequestObject implements Serializable {
    private String matchId;
    private String creatorId;

    public ChallengeRequestObject() {
    }

    public String getCreatorId() {
        return creatorId;
    }

    /**
     * Returns nothing itself: the ids set at call time go to DynamicLinkHelper.createShortLink,
     * and the result arrives through linkCallback.
     */
    public void getInviteLink(DynamicLinkHelper.LinkCallback linkCallback) {
        DynamicLinkHelper.createShortLink(matchId, creatorId, linkCallback);
    }

    public String getMatchId() {
        return matchId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
