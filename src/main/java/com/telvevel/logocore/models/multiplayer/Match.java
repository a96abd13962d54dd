/*
 * Holds one multiplayer match as deserialization fills it: server timestamps in seconds, a bit
 * field of flags, per-player stats and the winners list, from which display values are derived.
 * Time checks convert seconds to milliseconds and shift them by
 * PrefsHelper.getServerTimeDifference() so they can be compared with the device clock.
 * getPlayerScore and isSurrendered walk playerStats, so that list must be set before they are
 * called. copyMatch lets one instance take over another's match data while keeping its own
 * list-display markers.
 */
package com.telvevel.logocore.models.multiplayer;

import app.core2.PrefsHelper;
import app.core2.Strings;
import app.context.SecondaryResourceIds;

import com.telvevel.logocore.models.socket.PlayerStats;

import java.io.Serializable;
import java.util.ArrayList;

public class Match implements Serializable {
    private static final String TAG = "Match";
    private static final String MATCH_TYPE_CHALLENGE = "challenge";
    private static final String MATCH_TYPE_QUICK = "quick";
    private String id;
    private String type;
    private int size;

    private String status;
    private String group;
    private ArrayList<PlayerStats> playerStats;
    private ArrayList<String> winners;
    private String createdBy;
    private long finishedAt;
    /**
     * Seconds, not milliseconds, like expiresAt; getCreatedAtInMillis and getExpiresAtInMillis
     * multiply by 1000.
     */
    private long createdAt;
    private long expiresAt;
    /**
     * Bit field read by isCancellable (mask 0x800) and isPlayable (mask 0x400); e.g. flags 0xC00
     * makes both true, 0x400 makes only isPlayable true.
     */
    private int flags;

    /**
     * List-display markers rather than match data; copyMatch leaves both unchanged.
     */
    private boolean isHeaderItem;
    private boolean isFooterItem;

    public Match() {
    }

    public Match(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<PlayerStats> getPlayerStats() {
        return playerStats;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Uses the first entry whose id equals playerId: the localized surrendered or rejected text
     * for those exact statuses, else the score as text (score 7 gives "7"); "-" when no entry
     * matches or the list is empty.
     */
    public String getPlayerScore(String playerId) {
        for (PlayerStats playerStats : playerStats) {
            if (playerStats.getId().equals(playerId)) {
                if (playerStats.getStatus().equals("Surrendered")) {
                    return Strings.getString(SecondaryResourceIds.playerSurrendered);
                } else if (playerStats.getStatus().equals("Rejected")) {
                    return Strings.getString(SecondaryResourceIds.playerRejected);
                } else {
                    return playerStats.getScore() + "";
                }
            }
        }

        return "-";
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isCancellable() {
        return (flags & 0x800) == 0x800;
    }

    public boolean isExpired() {
        // Moves the device clock into server time by subtracting the stored difference; expiresAt
        // is in seconds, so 100 becomes 100000 ms before the comparison.
        long timeNow = System.currentTimeMillis() - PrefsHelper.getServerTimeDifference();
        long endTime = expiresAt * 1000;
        // Strictly less, so a match whose end equals the current instant is not yet expired.
        return endTime < timeNow;
    }

    public boolean isPlayable() {
        return (flags & 0x400) == 0x400;
    }

    /**
     * True as soon as any player has status "Surrendered"; an empty list gives false.
     */
    public boolean isSurrendered() {
        boolean surrendered = false;

        for (PlayerStats ps : playerStats) {
            if (ps.getStatus().equals("Surrendered")) {
                surrendered = true;
                break;
            }
        }

        return surrendered;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Creation instant in milliseconds plus the stored server time difference; unlike
     * getExpiresAtDiff it does not subtract the current time.
     */
    public long getCreatedAtDiff() {
        return (getCreatedAtInMillis() + PrefsHelper.getServerTimeDifference());
    }

    /**
     * Milliseconds left until expiry on the device clock, negative once past; e.g. expiresAt 10,
     * difference 0 and current time 9000 give 1000.
     */
    public long getExpiresAtDiff() {
        return (getExpiresAtInMillis() + PrefsHelper.getServerTimeDifference()) - System.currentTimeMillis();
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public long getCreatedAtInMillis() {
        return createdAt * 1000;
    }

    public long getExpiresAtInMillis() {
        return expiresAt * 1000;
    }

    public ArrayList<String> getWinners() {
        return winners;
    }

    public void setWinners(ArrayList<String> winners) {
        this.winners = winners;
    }

    public void setPlayerStats(ArrayList<PlayerStats> playerStats) {
        this.playerStats = playerStats;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    public boolean isHeaderItem() {
        return isHeaderItem;
    }

    public void setHeaderItem(boolean headerItem) {
        isHeaderItem = headerItem;
    }

    public boolean isFooterItem() {
        return isFooterItem;
    }

    public void setFooterItem(boolean footerItem) {
        isFooterItem = footerItem;
    }

    /**
     * Copies every match field, including type, which has no getter, but not isHeaderItem or
     * isFooterItem; playerStats and winners are assigned by reference, so both objects then share
     * the same lists.
     */
    public void copyMatch(Match match) {
        id = match.id;
        type = match.type;
        size = match.size;
        status = match.status;
        group = match.group;
        playerStats = match.playerStats;
        winners = match.winners;
        createdBy = match.createdBy;
        finishedAt = match.finishedAt;
        createdAt = match.createdAt;
        expiresAt = match.expiresAt;
        flags = match.flags;
    }

    @Override
    public String toString() {
        return "Match{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", winners=" + winners +
                ", createdBy='" + createdBy + '\'' +
                ", createdAt=" + createdAt +
                ", expiresAt=" + expiresAt +
                ", finishedAt=" + finishedAt +
                ", flags=" + flags +
                '}';
    }
}
