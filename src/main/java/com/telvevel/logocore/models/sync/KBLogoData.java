package com.telvevel.logocore.models.sync;

/**
 * Keyboard-mode progress of one logo: hints used (a count), clues used (bit mask: 1 = clue 1,
 * 2 = clue 2) and whether it is solved. Stored as JSON and merged with the server's copy.
 */
public class KBLogoData {
    private int id;
    private int packId;
    private int hints;
    private int clues;
    private boolean solved;

    /**
     * A new entry starts unsolved, with no hints and no clues used (mask 0).
     */
    public KBLogoData(int logoId, int packId) {
        this.id = logoId;
        this.packId = packId;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }

    public int getHints() {
        return hints;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public int getClues() {
        return clues;
    }

    public void setClues(int clues) {
        this.clues = clues;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    /**
     * Merges the other copy: a logo solved on either side stays solved, the larger hint count and
     * the union of the clues win.
     */
    public void updateFrom(KBLogoData other) {
        solved = solved || other.solved;
        // Max rather than sum, so merging the same copy twice does not count its hints twice.
        hints = Math.max(hints, other.hints);
        // Bitwise OR: clue 1 on one side (1) and clue 2 on the other (2) give 3, both clues.
        clues = clues | other.clues;
    }
}
