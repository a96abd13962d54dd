/*
 * Models a multiplayer player profile as a Gson-mappable bean: identity, linked social account
 * IDs, locale and country, running match statistics and a current UserState, each held in a
 * private field with plain getters and setters. One shared instance comes from getInstance, which
 * fills it from x.d() when none is held and returns that same object afterwards. Callers read and
 * update the shared object in place, so every holder of it sees the same values.
 */
package com.telvevel.logocore.models.multiplayer;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.utils.x;

/**
 * This class is deprecated.
 */
@SuppressWarnings("unused")
@Deprecated
public class MPUser {
    /**
     * States a player can be in; this class only ever assigns IDLE itself, as the field default.
     */
    @SuppressWarnings("unused")
    public enum UserState {
        IDLE,
        IN_MATCH_MAKING,
        IN_GAME,
        ON_RESULT,
        ON_RESULT_CLOSE
    }
    // ============================================
    //  SINGLETON
    // ============================================
    private static MPUser instance;
    public static MPUser getInstance() {
        // Lazy fill: when no instance is held, x.d() is asked for one; if it returns null, the
        // next call asks again.
        if (instance == null)
            instance = x.d();
        return instance;
    }
    // ============================================
    //  INSTANCE VARIABLES
    // ============================================
    private String id;
    private String email;
    private String name;
    private String picture;
    /**
     * Gson writes this under facebookUserId and reads it from either facebookUserId or
     * facebook_user_id.
     */
    @SerializedName(value = "facebookUserId", alternate = "facebook_user_id")
    private String facebookId;
    /**
     * Same dual-key mapping as facebookId: googleUserId when written, googleUserId or
     * google_user_id when read.
     */
    @SerializedName(value = "googleUserId", alternate = "google_user_id")
    private String googleId;
    private String gender;
    private String firstName;
    private String locale;
    private String country;
    /**
     * The counters start at 0 and are stored independently; nothing here derives totalMatches from
     * wins, ties and losses, so each must be set on its own.
     */
    private int totalPoints;
    private int totalMatches;
    private int totalWins;
    private int totalTies;
    private int totalLosses;
    private int totalCorrect;
    private int totalWrong;
    private int level;
    private int flags;
    /**
     * No setter exists for state, so it stays IDLE unless deserialization writes the field.
     */
    private UserState state = UserState.IDLE;
    // ============================================
    //  CONSTRUCTORS
    // ============================================
    public MPUser() {

    }
    // ============================================
    //  PUBLIC FUNCTIONS
    // ============================================
    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFlags() {
        return flags;
    }

    public String getGender() {
        return gender;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public UserState getState() {
        return state;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public int getTotalLosses() {
        return totalLosses;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public int getTotalTies() {
        return totalTies;
    }

    public int getTotalWins() {
        return totalWins;
    }

    public int getTotalWrong() {
        return totalWrong;
    }

    /**
     * Setters store values exactly as given: null strings and negative counters are accepted
     * without checks.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTotalCorrect(int totalCorrect) {
        this.totalCorrect = totalCorrect;
    }

    public void setTotalLosses(int totalLosses) {
        this.totalLosses = totalLosses;
    }

    public void setTotalMatches(int totalMatches) {
        this.totalMatches = totalMatches;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setTotalTies(int totalTies) {
        this.totalTies = totalTies;
    }

    public void setTotalWins(int totalWins) {
        this.totalWins = totalWins;
    }

    public void setTotalWrong(int totalWrong) {
        this.totalWrong = totalWrong;
    }
}
