package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Friend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.context.AppContext;
import app.core.JsonUtils;

/**
 * The app's small persistent state, kept in the "preferences" SharedPreferences file: session
 * tokens and login type, sync times, queued events, the player's progress (as Gson JSON), one-time
 * flags and counters. String getters return "" rather than null unless noted.
 */
public final class AppState {

    private static final String PREFS = "preferences";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String PREV_AUTH_TOKEN = "prev_auth_token";
    private static final String FACEBOOK_TOKEN = "facebook_token";
    private static final String LOGIN_TYPE = "login_type";
    private static final String USER_ID = "user_id";
    private static final String FRIENDS = "friends";
    private static final String LAST_SYNC_TIME = "last_sync_time";
    private static final String SYNC_TIMES = "sync_times";
    private static final String KB_GAME_DATA = "kb_game_data";
    private static final String MC_GAME_DATA = "mc_game_data";
    private static final String LIKED_IDS = "liked_ids";
    private static final String DISLIKED_IDS = "disliked_ids";
    private static final String MC_HINTS_USED = "mc_hints_used";
    private static final String MC_FREE_HINTS_USED = "mc_free_hints_used";
    private static final String MATCH_RESULTS = "match_results";
    private static final String LAST_TYPE_ID = "last_type_id";
    private static final String OFFLINE_DIALOG_SHOWN = "offline_dialog_shown";
    private static final String ADS_TESTING = "ads_testing";

    private AppState() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return prefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }

    private static void putFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void increment(String key) {
        putInt(key, getInt(key) + 1);
    }

    // Session.

    /** The server session token; "" when none. */
    public static String getAuthToken() {
        return getString(AUTH_TOKEN);
    }

    public static void setAuthToken(String token) {
        putString(AUTH_TOKEN, token);
    }

    public static String getAccessToken() {
        return getAuthToken();
    }

    public static String getAppKey() {
        return getAuthToken();
    }

    public static String getSessionToken() {
        return getAuthToken();
    }

    /** The token held before a sign-out to a guest. */
    public static void setPreviousAuthToken(String token) {
        putString(PREV_AUTH_TOKEN, token);
    }

    public static String getFacebookToken() {
        return getString(FACEBOOK_TOKEN);
    }

    public static void setFacebookToken(String token) {
        putString(FACEBOOK_TOKEN, token == null ? "" : token);
    }

    /** "guest", "facebook", "google" or "". */
    public static String getLoginType() {
        return getString(LOGIN_TYPE);
    }

    public static void setLoginType(String type) {
        putString(LOGIN_TYPE, type);
    }

    public static String getLoginProvider() {
        return getLoginType();
    }

    /**
     * After a Facebook SDK login. The login type stays as it is: the server login that follows
     * (FacebookHelper.validateAuthToken on resume) sets it to "facebook", and only runs while it
     * is not yet.
     */
    public static void markLoggedIn() {
    }

    /** After a Facebook logout; a guest login made since keeps its type. */
    public static void clearLoginState() {
        prefs().edit().remove(FACEBOOK_TOKEN).apply();
        if ("facebook".equals(getLoginType())) remove(LOGIN_TYPE);
    }

    /** Forgets the given auth token if it is the stored one. */
    public static void removeToken(String token) {
        if (getAuthToken().equals(token)) {
            remove(AUTH_TOKEN);
        }
    }

    /** Wipes the session: tokens, login type and user id. */
    public static void clearAll() {
        prefs().edit().remove(AUTH_TOKEN).remove(PREV_AUTH_TOKEN).remove(FACEBOOK_TOKEN)
                .remove(LOGIN_TYPE).remove(USER_ID).apply();
    }

    public static String getUserId() {
        return getString(USER_ID);
    }

    // Friends and ranks.

    public static void saveFriends(ArrayList<Friend> friends) {
        putString(FRIENDS, JsonUtils.toJson(friends));
    }

    /** The stored friends; empty when none. */
    public static ArrayList<Friend> getFriends() {
        Friend[] friends = JsonUtils.fromJson(prefs().getString(FRIENDS, "[]"), Friend[].class);
        return friends == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(friends));
    }

    public static void saveUserRank(String userId, long rank) {
        prefs().edit().putLong("user_rank_" + userId, rank).apply();
    }

    /** 0 when unknown. */
    public static long getUserRank(String userId) {
        return prefs().getLong("user_rank_" + userId, 0);
    }

    // Sync.

    /**
     * The time (epoch seconds) of the last content sync, sent as "since"; 0 before the first. All
     * keys read the one stored time.
     */
    public static int countChanges(int key) {
        return getInt(LAST_SYNC_TIME);
    }

    public static void saveLastSyncTime(int time) {
        putInt(LAST_SYNC_TIME, time);
    }

    /** The next content sync is a full one. */
    public static void clearSyncData() {
        remove(LAST_SYNC_TIME);
    }

    /** Comma list of the last user-sync times (ms); "0" when none. */
    public static String getSyncTimes() {
        return prefs().getString(SYNC_TIMES, "0");
    }

    public static void setSyncTimes(String times) {
        putString(SYNC_TIMES, times);
    }

    // Progress.

    /** The stored keyboard-mode progress, or null when none is stored. */
    public static KBGameData loadKBGameData() {
        String json = prefs().getString(KB_GAME_DATA, null);
        KBGameData data = json == null ? null : JsonUtils.fromJson(json, KBGameData.class);
        if (data != null) {
            data.onDeserialize();
        }
        return data;
    }

    public static void saveKBGameDataPref(String json) {
        putString(KB_GAME_DATA, json);
    }

    /** The stored multiple-choice progress, or null when none is stored. */
    public static MCGameData loadMCGameData() {
        String json = prefs().getString(MC_GAME_DATA, null);
        return json == null ? null : JsonUtils.fromJson(json, MCGameData.class);
    }

    public static void saveMCGameDataPref(String json) {
        putString(MC_GAME_DATA, json);
    }

    // Events queued for the next events sync.

    public static void logLike(int lid) {
        queueId(LIKED_IDS, lid);
    }

    public static void logDislike(int lid) {
        queueId(DISLIKED_IDS, lid);
    }

    private static void queueId(String key, int lid) {
        putString(key, readIds(key).put(lid).toString());
    }

    private static JSONArray readIds(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONArray getLikedIds() {
        return readIds(LIKED_IDS);
    }

    public static JSONArray getDislikedIds() {
        return readIds(DISLIKED_IDS);
    }

    /** Multiple-choice answers per pack waiting for the "solve" event; nothing queues them here. */
    public static HashMap<Integer, ArrayList<?>> getSolvedAnswers() {
        return new HashMap<>();
    }

    /** After the events were sent: the ids that its like and dislike events carried leave the queues. */
    public static void clearEvents(JSONObject sent) {
        JSONArray events = sent.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            String name = event.optString("event");
            if (name.equals("like") || name.equals("dislike")) {
                unqueueIds(name.equals("like") ? LIKED_IDS : DISLIKED_IDS, event.optJSONObject("params").optJSONArray("ids"));
            }
        }
    }

    /** Takes one queued occurrence of each sent id out; ids queued since stay. */
    private static void unqueueIds(String key, JSONArray sentIds) {
        JSONArray queued = readIds(key);
        for (int j = 0; j < sentIds.length(); j++) {
            for (int k = 0; k < queued.length(); k++) {
                if (queued.optInt(k) == sentIds.optInt(j)) {
                    queued.remove(k);
                    break;
                }
            }
        }
        putString(key, queued.toString());
    }

    // Statistics and resets.

    /** Multiple-choice mode: a paid hint was used. */
    public static void useHint() {
        increment(MC_HINTS_USED);
    }

    /** Multiple-choice mode: the free first hint was used. */
    public static void useFreeHint() {
        increment(MC_FREE_HINTS_USED);
    }

    /** Milliseconds spent in the pack. */
    public static long getPackElapsedTime(int pid) {
        return prefs().getLong("pack_" + pid + "_elapsed_time", 0);
    }

    /** A pack of this type became available in the last sync. */
    public static void markPackTypeNew(int tid) {
        putFlag("type_" + tid + "_new", true);
    }

    public static void resetTypeUsageCount(int tid) {
        remove("type_" + tid + "_usage_count");
    }

    /** Account reset: the user's id, friends and ranks. */
    public static void clearUserData() {
        SharedPreferences.Editor editor = prefs().edit().remove(USER_ID).remove(FRIENDS);
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("user_rank_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void clearMatchResults() {
        remove(MATCH_RESULTS);
    }

    public static void clearMultipleChoiceProgress() {
        remove(MC_GAME_DATA);
    }

    public static void clearMultipleChoiceStats() {
        prefs().edit().remove(MC_HINTS_USED).remove(MC_FREE_HINTS_USED).apply();
    }

    // Generic values.

    /** 0 when absent. */
    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    // Screens.

    /** The last opened pack row of the type; 0 when none. */
    public static int getLastOpenPosition(int typeId) {
        return getInt("last_open_position_" + typeId);
    }

    /** Stored for the type last given to {@link #setLastTypeId}. */
    public static void setLastOpenPosition(int position) {
        putInt("last_open_position_" + getInt(LAST_TYPE_ID), position);
    }

    public static void setLastTypeId(int typeId) {
        putInt(LAST_TYPE_ID, typeId);
    }

    /** The last type chosen in the type chooser; -1 when none. */
    public static int getLastPackTypeId() {
        return prefs().getInt("last_pack_type_id", -1);
    }

    public static void setLastPackTypeId(int tid) {
        putInt("last_pack_type_id", tid);
    }

    public static boolean isSolvedLastSort() {
        return getFlag("solved_last_sort");
    }

    public static void toggleSolvedLastSort() {
        putFlag("solved_last_sort", !isSolvedLastSort());
    }

    public static boolean shouldShowMenuHint() {
        return !getFlag("menu_hint_seen");
    }

    public static void markMenuHintSeen() {
        putFlag("menu_hint_seen", true);
    }

    public static boolean wasTipShown() {
        return getFlag("tip_shown");
    }

    public static void markTipShown() {
        putFlag("tip_shown", true);
    }

    public static void markPermissionsPrompted() {
        putFlag("permissions_prompted", true);
    }

    public static boolean isOfflineDialogShown() {
        return getFlag(OFFLINE_DIALOG_SHOWN);
    }

    public static void setOfflineDialogShown(boolean shown) {
        putFlag(OFFLINE_DIALOG_SHOWN, shown);
    }

    /** The offline-mode dialog was opened from settings (the setting itself is in AppConfig). */
    public static void setOfflineMode(boolean shown) {
        setOfflineDialogShown(shown);
    }

    /** Milliseconds of the last play-screen visit. */
    public static long getLastPlayTime() {
        return prefs().getLong("last_play_time", 0);
    }

    public static void setLastPlayTime(long time) {
        prefs().edit().putLong("last_play_time", time).apply();
    }

    public static void setDailyPuzzleReminderShownTime(long time) {
        prefs().edit().putLong("daily_puzzle_reminder_shown_time", time).apply();
    }

    public static int getLaunchCount() {
        return getInt("launch_count");
    }

    /** The multiplayer invite link waiting to be opened; "" when none. */
    public static String getPendingLink() {
        return getString("pending_link");
    }

    /** Clears the pending link if it is the given one. */
    public static void clearPendingLink(String link) {
        if (getPendingLink().equals(link)) {
            remove("pending_link");
        }
    }

    // Device and settings.

    /** The chosen in-app language ("UNSET" = follow the system). */
    public static String getLanguage(String def) {
        return prefs().getString("language", def);
    }

    public static void setLanguage(String language) {
        putString("language", language);
    }

    /** The system language seen at the last start. */
    public static String getInstalledLanguage(String def) {
        return prefs().getString("installed_language", def);
    }

    public static void setInstalledLanguage(String language) {
        putString("installed_language", language);
    }

    public static String getAdvertisingId() {
        return getString("advertising_id");
    }

    public static void setAdvertisingId(String id) {
        putString("advertising_id", id);
    }

    /** Ads testing mode (the hidden settings toggle): shows the test button, skips ad pacing. */
    public static boolean isTestingMode() {
        return isAdsTestingEnabled();
    }

    public static boolean isAdsTestingEnabled() {
        return getFlag(ADS_TESTING);
    }

    public static void setAdsTestingEnabled(boolean enabled) {
        putFlag(ADS_TESTING, enabled);
    }

    /** The A/B variant of the remove-ads prompt; 2 = prompt after an interstitial. */
    public static int getRemoveAdsVariant() {
        return getInt("remove_ads_variant");
    }

    public static void recordInterstitialShown() {
        increment("interstitial_count");
    }

    public static boolean isMultiplayerUnlocked() {
        return getFlag("multiplayer_unlocked");
    }

    public static void setMultiplayerUnlocked(boolean unlocked) {
        putFlag("multiplayer_unlocked", unlocked);
    }

    /** A QA flag that skips answer animations. */
    public static boolean isReserved() {
        return getFlag("reserved");
    }

    /** The preferences can be read: the app context exists. */
    public static boolean isReady() {
        return AppContext.getContext() != null;
    }
}
