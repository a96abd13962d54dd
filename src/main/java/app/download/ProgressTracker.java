/*
 * Tracks a status code per key for a batch of entries and counts records of status 2 per
 * caller-supplied count key. recordStatus has effect only after setActive(true). Status 1 counts
 * toward progress, and any entry still at 0 keeps the batch unfinished.
 */
package app.download;

import java.util.Collection;
import java.util.HashMap;

public class ProgressTracker {
    public HashMap counts;
    private boolean active;
    public int limit;
    public PackDownloader.DownloadListener listener;
    public HashMap statuses;
    public int total;

    /**
     * Starts with an empty status map, so progress and finish state depend only on later
     * recordStatus calls.
     */
    public ProgressTracker(final int total, final int limit, final boolean ignored, final PackDownloader.DownloadListener listener) {
        this.total = total;
        this.limit = limit;
        this.listener = listener;
        this.active = false;
        this.statuses = new HashMap();
        this.counts = new HashMap();
    }

    /**
     * Uses the caller's status map itself rather than a copy, so entries put there before or after
     * this call count toward progress and isFinished.
     */
    public ProgressTracker(final int total, final int limit, final HashMap statuses, final PackDownloader.DownloadListener listener) {
        this.total = total;
        this.limit = limit;
        this.statuses = statuses;
        this.listener = listener;
        this.active = false;
        this.counts = new HashMap();
    }

    public int getProgress() {
        int i = 0;
        for (Integer status : (Collection<Integer>) this.statuses.values()) {
            if (status.intValue() == 1) {
                i++;
            }
        }
        // Gives the percentage of entries whose status is 1, rounded; for example, 3 of 8 gives
        // 37.5, which rounds to 38. An empty map divides 0 by 0, giving NaN, which Math.round
        // turns into 0.
        return (int) Math.round((double) i / this.statuses.size() * 100.0D);
    }

    public int getCount(final int key) {
        Integer value = (Integer) counts.get(key);
        if (value != null) {
            return value;
        }
        return 0;
    }

    public boolean hasCounts() {
        return this.counts.size() > 0;
    }

    public boolean isFinished() {
        // Any entry still at 0 means unfinished; all other values count as finished, and so does
        // an empty map.
        for (int i = 0; i < this.statuses.values().size(); i += 1) {
            if (((Integer) this.statuses.values().toArray()[i]).equals(Integer.valueOf(0))) {
                return false;
            }
        }
        return true;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Synchronized so that two concurrent updates cannot read the same count and lose an
     * increment. Calls made while inactive are dropped entirely.
     */
    public synchronized void recordStatus(final String key, final int status, final int countKey) {
        if (isActive()) {
            this.statuses.put(key, status);
            int i;
            if (status == 2) {
                Integer value = (Integer) this.counts.get(countKey);
                HashMap counts = this.counts;
                if (value != null) {
                    i = value.intValue();
                } else {
                    i = 0;
                }
                // For example, two status-2 records with countKey 7 leave counts as {7=2}, and
                // getCount(7) then returns 2.
                counts.put(countKey, Integer.valueOf(i + 1));
            }
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
    }
}
