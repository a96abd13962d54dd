/*
 * Holds one leaderboard row's identity and numbers. The constructor sets all eight fields at once,
 * storing each value as given with no checks. Setters can later overwrite every field except id,
 * which stays fixed from construction.
 */
package com.telvevel.logocore.models.types;

/**
 * A leaderboard row: a friend's single-player stats, a Play Games leaderboard entry, or the local
 * user.
 */
public class Friend {
    private String id;
    private String name;
    private String firstName;
    private String picture;
    private int score;
    private int level;
    /**
     * This is a long, unlike the int score, level and solved count, so a rank larger than the int
     * range still fits.
     */
    private long rank;
    private int solvedCount;

    /**
     * The parameters follow the field order. Mixing up the adjacent int arguments (score, level,
     * solvedCount) would not be caught at compile time.
     */
    public Friend(String id, String name, String firstName, String picture, int score, int level,
                  long rank, int solvedCount) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.picture = picture;
        this.score = score;
        this.level = level;
        this.rank = rank;
        this.solvedCount = solvedCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public int getSolvedCount() {
        return solvedCount;
    }

    public void setSolvedCount(int solvedCount) {
        this.solvedCount = solvedCount;
    }
}
