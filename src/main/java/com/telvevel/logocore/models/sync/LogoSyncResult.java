package com.telvevel.logocore.models.sync;

/**
 * Outcome of saving one content-sync reply: whether any section had rows, and the reply's time.
 */
public class LogoSyncResult {
    /**
     * False when every section of the reply was empty.
     */
    private final boolean dataChanged;
    /**
     * An int, kept exactly as the reply gave it.
     */
    private final int lastSyncTime;

    public LogoSyncResult(boolean dataChanged, int time) {
        this.dataChanged = dataChanged;
        this.lastSyncTime = time;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public int getLastSyncTime() {
        return lastSyncTime;
    }
}
