package com.telvevel.logocore.models.types;

/**
 * A row of the old answers store: a solved logo and its pack.
 */
public class Answer {
    /**
     * Logo id; only the pack id has a getter.
     */
    private int lid;
    private int pid;

    public Answer(int lid, int pid) {
        this.lid = lid;
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }
}
