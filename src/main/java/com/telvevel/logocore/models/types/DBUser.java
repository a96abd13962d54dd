/*
 * Holds a player's local progress record (id, level, score, counts of logos solved in two play
 * modes, hint balance and names) and lets callers change it in place. The hint balance moves
 * through awardHints and deductHints or is overwritten by setHints, and each increment call raises
 * a solved counter by one. Several getters are aliases that read the same field under another
 * name. Gson reads logosGuessed and firstName from either camelCase or snake_case keys.
 */
package com.telvevel.logocore.models.types;

import com.google.gson.annotations.SerializedName;

@Deprecated
@SuppressWarnings("CanBeFinal")
public class DBUser {
    // ============================================
    //  INSTANCE VARIABLES
    // ============================================
    private long userId;
    private int level;
    private int score;
    @SerializedName(value = "logosGuessed", alternate = "logos_guessed")
    private int logosGuessed;
    private int multiLogosGuessed;
    private int hints;
    private String name;
    @SerializedName(value = "firstName", alternate = "first_name")
    private String firstName;
    // ============================================
    //  CONSTRUCTOR
    // ============================================
    public DBUser(long uid, int lvl, int scr, int smslvl, long wp, long bp, int mlvl, int htc, String nm, String nmf,
                  String visionId, String visionSec, String dateCreated, String email, String locale) {
        // uid, lvl, scr, htc, nm and nmf are copied straight into userId, level, score, hints,
        // name and firstName.
        this.userId = uid;
        this.level = lvl;
        this.score = scr;
        this.logosGuessed = mlvl;
        this.multiLogosGuessed = mlvl;
        this.hints = htc;
        this.name = nm;
        this.firstName = nmf;
    }
    // ============================================
    //  PUBLIC FUNCTIONS
    // ============================================
    public void awardHints(int amt){
        // No cap: adding 5 to 3 gives 8, and a sum past the int maximum wraps to a negative value.
        this.hints = this.hints + amt;
    }

    public void deductHints(int amt){
        // No floor: deducting 5 from 3 leaves -2.
        this.hints = this.hints - amt;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getHints() {
        return hints;
    }

    /**
     * Alias of getHints; both return the same field.
     */
    public int getHintsCount() {
        return hints;
    }

    public int getLevel() {
        return level;
    }

    public int getLogosGuessed() {
        return logosGuessed;
    }

    public int getMultiLogosGuessed() {
        return multiLogosGuessed;
    }

    /**
     * Alias of getMultiLogosGuessed.
     */
    public int getMultipleChoiceSolvedCount() {
        return multiLogosGuessed;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    /**
     * Alias of getLogosGuessed.
     */
    public int getSolvedCount() {
        return logosGuessed;
    }

    public long getUserId() {
        return userId;
    }

    public int incrementLogosGuessed() {
        // Returns the count after the increment, so a count of 4 becomes 5 and 5 is returned.
        logosGuessed++;
        return logosGuessed;
    }

    /**
     * Unlike incrementLogosGuessed, this returns nothing; read the new count with
     * getMultiLogosGuessed.
     */
    public void incrementMultiLogosGuessed() {
        multiLogosGuessed++;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLogosGuessed(int logosGuessed) {
        this.logosGuessed = logosGuessed;
    }

    public void setMultiLogosGuessed(int multiLogosGuessed) {
        this.multiLogosGuessed = multiLogosGuessed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
