package com.telvevel.logocore.models.socket;

/**
 * Socket payload of "opponentStatusUpdated": a player's id and presence ("Online", "Busy", other
 * means offline).
 */
public class StatusObject {
    private String id;
    /**
     * Any value other than "Online" or "Busy" is read as offline.
     */
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
