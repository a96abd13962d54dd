/*
 * Gson-mapped holder for three counts read from the JSON keys Finished, Progress and Requests; a
 * key missing from the JSON leaves its field at 0.
 */
package com.telvevel.logocore.models.multiplayer;

import com.google.gson.annotations.SerializedName;

public class GroupCounts {
    @SerializedName("Finished")
    private int finished;

    @SerializedName("Progress")
    private int progress;

    @SerializedName("Requests")
    private int requests;

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRequests() {
        return requests;
    }

    public void setRequests(int requests) {
        this.requests = requests;
    }
}
