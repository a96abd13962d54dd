package com.telvevel.logocore.models.user;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppConfig;
import app.context.AppContext;
import app.core2.AppEvent;
import app.core2.EventBus;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The player: identity, hint balance and totals, single-player and multiplayer stats, and the
 * transient multiplayer state. One instance per process; it is kept as JSON in the "preferences"
 * file and replaced from the server's copy with updateFrom.
 */
public class User {
    /** Id of the local user before any sign-in. */
    public static final String DEFAULT_ID = "default";
    /** Hints a new local user starts with. */
    public static final int STARTING_HINTS = 20;
    private static final String PREFS = "preferences";
    private static final String PREF_KEY = "user";

    private static User instance;

    private String id = DEFAULT_ID;
    private String name;
    /**
     * Written as "firstName"; "first_name" is also accepted when read.
     */
    @SerializedName(value = "firstName", alternate = {"first_name"})
    private String firstName;
    private String picture;
    private String country;
    private int level;
    private int hints = STARTING_HINTS;
    private int hintsEarned;
    private int hintsSpent;
    private SPStats spStats = new SPStats();
    private MPStats mpStats = new MPStats();
    /**
     * Transient: Gson skips it, so it is never stored and starts IDLE in each process; copyFrom
     * leaves it as it is.
     */
    private transient MPUserState mpUserState = MPUserState.IDLE;

    /** The multiplayer state of the user. */
    public enum MPUserState { IDLE, IN_MATCH_MAKING, IN_GAME, ON_RESULT, ON_RESULT_CLOSE }

    /** Told when a sign-in changed the user. */
    public interface UserDataListener {
        void onUserChanged();
    }

    /**
     * Synchronized, so two threads asking first still share one instance.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /** Loads the stored user, if any, into this instance. */
    public void init() {
        String json = prefs().getString(PREF_KEY, null);
        if (json != null) {
            // Copies into this instance rather than replacing it, so code that already holds the
            // User sees the stored values.
            copyFrom(new Gson().fromJson(json, User.class));
        }
    }

    /** Back to the local user with the starting hints and empty stats. */
    public void reset() {
        // A fresh User carries the defaults: DEFAULT_ID, STARTING_HINTS hints and empty stats.
        copyFrom(new User());
        store();
    }

    /** Takes the server's copy of the user, stores it and tells the screens. */
    public void updateFrom(User other) {
        copyFrom(other);
        store();
        dispatchUserUpdated();
    }

    public JSONObject toJsonObject() {
        try {
            // Goes through Gson so the keys match the stored JSON ("firstName", not "first_name").
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // An empty object rather than null if Gson's text cannot be parsed.
            return new JSONObject();
        }
    }

    public void dispatchUserUpdated() {
        EventBus.post(AppEvent.USER_UPDATED);
    }

    public void awardHints(int amount) {
        // The balance and the lifetime total rise together.
        hints += amount;
        hintsEarned += amount;
        store();
        EventBus.post(AppEvent.HINTS_EARNED.setPayload(amount));
    }

    /** Charges hints; the reason names what they bought ("hint_first", "clue_one", "reveal" ...). */
    public void deductHints(int amount, String reason) {
        // Reduced as asked, even below zero; a caller that must not overdraw checks getHints
        // first.
        hints -= amount;
        hintsSpent += amount;
        store();
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("hints", amount);
        payload.put("source", reason);
        EventBus.post(AppEvent.HINTS_DEDUCTED.setPayload(payload));
    }

    /** A right answer in play raises the single-player stats (told by the next USER_UPDATED). */
    public void logoSolved(boolean multipleChoice) {
        spStats.logoSolved(multipleChoice);
        store();
        AppConfig.getPrefs().setSyncCount(AppConfig.getPrefs().getSyncCount() + 1); // a change for the next sync
    }

    public String getId() {
        // A stored user with a null id still reads as DEFAULT_ID.
        return id != null ? id : DEFAULT_ID;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountry() {
        return country;
    }

    public int getLevel() {
        return level;
    }

    public int getHints() {
        return hints;
    }

    public int getHintsEarned() {
        return hintsEarned;
    }

    public int getHintsSpent() {
        return hintsSpent;
    }

    public SPStats getSpStats() {
        return spStats;
    }

    public MPStats getMpStats() {
        return mpStats;
    }

    public MPUserState getMpUserState() {
        return mpUserState;
    }

    public void setMpUserState(MPUserState state) {
        if (state == mpUserState) return; // no change: the lobby echoes each change back here
        HashMap<String, MPUserState> payload = new HashMap<>();
        payload.put("previous_state", mpUserState);
        payload.put("new_state", state);
        mpUserState = state;
        EventBus.post(AppEvent.MP_USER_STATE_CHANGED.setPayload(payload));
    }

    /**
     * Copies field by field; mpUserState is not part of the stored user and is kept.
     */
    private void copyFrom(User other) {
        id = other.id;
        name = other.name;
        firstName = other.firstName;
        picture = other.picture;
        country = other.country;
        level = other.level;
        hints = other.hints;
        hintsEarned = other.hintsEarned;
        hintsSpent = other.hintsSpent;
        // Stored JSON without a stats object yields null; fresh stats keep the getters non-null.
        spStats = other.spStats != null ? other.spStats : new SPStats();
        mpStats = other.mpStats != null ? other.mpStats : new MPStats();
    }

    private void store() {
        // apply() writes to disk in the background; this instance holds the current copy
        // meanwhile.
        prefs().edit().putString(PREF_KEY, new Gson().toJson(this)).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
