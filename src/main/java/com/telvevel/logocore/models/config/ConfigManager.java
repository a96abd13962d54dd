/*
 * Keeps every tunable setting in one map keyed by config name, seeded from a static table of
 * defaults whose Java types decide how each key is read back from a remote snapshot. The single
 * shared instance starts with those defaults. init opens SharedPreferences and lays the cached
 * JSON of the previous snapshot over them. applyRemoteConfigs then reads each known key from a
 * RemoteConfig, falling back to the value already held, writes the merged set back to the cache
 * and calls the registered callback, while the setters overwrite single keys in memory only. Each
 * getter converts the stored object through a small helper, so a value held as a Boolean, Number,
 * String or JSONObject can still be read.
 */
package com.telvevel.logocore.models.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.LanguageItem;
import app.core2.StoreType;
import app.platform.RemoteConfig;
import app.platform.StoreLauncher;

/**
 * The app's server-side configuration: built-in defaults, overridden by the last remote config
 * snapshot ({@link #applyRemoteConfigs}, cached in SharedPreferences for the next cold start) and
 * by A/B test variants ({@link #setInt} and the other setters, by key name). Every value is kept
 * under its config key; each getter reads one key. Usable before {@link #init} with the defaults.
 */
public class ConfigManager {

    /** Told when a remote config snapshot has been applied. */
    public interface ConfigLoadCallback {
        /**
         * Called synchronously at the end of applyRemoteConfigs, after every key is updated and
         * the cache write is queued.
         */
        void onConfigLoaded();
    }

    /**
     * PREF_REMOTE names the single string entry in this preferences file that holds the JSON
     * object of the last applied snapshot.
     */
    private static final String PREFS = "config_manager";
    private static final String PREF_REMOTE = "remote_values";
    /** Built-in defaults by key; the type of each default is the type of its key. */
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    /**
     * Created lazily by getInstance and never replaced, so every caller shares one values map.
     */
    private static ConfigManager instance;

    /**
     * Synchronized so single reads and writes from different threads do not corrupt the map. A
     * whole applyRemoteConfigs run is not atomic, so a reader during it can see some keys from the
     * new snapshot and others from before.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Null until init. While it is null, applyRemoteConfigs still updates memory but skips the
     * cache write.
     */
    private SharedPreferences prefs;
    private ConfigLoadCallback configLoadCallback;

    static {
        // Servers: the content/REST server and its CDN, and the match socket server, on this machine.
        def("api_base_url", "http://localhost:8787/");
        def("api_version", "v1/");
        def("socket_url", "http://localhost:8788/");
        def("events_version", 1);
        def("parse_server", "http://localhost:8787/parse/");
        def("cdn_url", "http://localhost:8787/cdn/");
        def("cdn_url2", "");
        def("mp_images_https_cdn_url", "");
        def("pack_image_size_name", "small");
        def("logo_image_size_name", "medium");
        def("type_badge_image_prefix", "");
        def("logo_image_size_thumb", "150x150");
        def("logo_image_size_large", "300x300");
        def("logo_image_size_xlarge", "500x500");
        def("font", "");
        def("font_bold", "");
        def("debug", false);
        def("crashlytics_logs_enabled", false);
        // App identity, links and sharing.
        def("app_market", StoreType.GOOGLE_PLAY.name());
        def("app_market_app_id", "");
        def("support_email", "support@example.com");
        def("privacy_policy_url", "http://localhost:8787/privacy");
        def("twitter_screen_name", "");
        def("facebook_page_id", "");
        def("facebook_page_url", "");
        def("image_credits", false);
        def("dynamic_link_base_uri", "http://localhost:8787/");
        def("dynamic_link_uri_prefix", "http://localhost:8787/link");
        // Game modes and play.
        def("multiplayer_standalone_mode", false);
        def("multiplayer_mode_active", true);
        def("multiple_choice_mode", false);
        def("kb_sequence_flow", false);
        def("questions", false);
        def("logo_pager_infinite_scroll_enabled", false);
        def("user_significant_value", 1);
        def("unlock_all_packs", false);
        def("fill_shown_letters", false);
        def("like_dislike_enabled", false);
        def("show_correct_answer_dialog", true);
        def("highlight_correct_answer_min_retakes", 2);
        // Hints and rewards.
        def("first_hint_cost", 1);
        def("second_hint_cost", 2);
        def("clue_hint_cost", 1);
        def("reveal_cost", 4);
        def("daily_hints_amount", 3);
        def("periodic_hints_amount", 1);
        def("hints_for_login", 10);
        def("hints_per_video", 2);
        def("app_download_hints_amount", 5);
        def("download_app_earn_option_enabled", false);
        def("offer_wall_enabled", false);
        def("bonus_hints_enabled", true);
        def("pack_complete_hints_amount", 3);
        def("pack_unlock_hints_amount", 2);
        def("daily_puzzle_enabled", true);
        def("daily_puzzle_unlock_amount", 10);
        def("daily_puzzle_assist_notification_time", 19);
        def("daily_puzzle_notification_days", 7);
        // Packs and pack types.
        def("pack_retry_interval", 3600L);
        // A Double default, so the key is read with getDouble and a snapshot value of 1 is stored
        // as 1.0.
        def("pack_retry_time_decrement_by", 0.5);
        def("pack_retry_hint_amount", 3);
        def("pack_manual_download_limit", 3);
        def("pack_list_adapter", 102);
        def("pack_list_remember_last_open", true);
        def("packs_more_soon_message_enabled", true);
        def("offline_mode_enabled_by_server", true);
        def("offline_mode_enabled_by_default", false);
        def("promo_pid", 0);
        def("promo_pack", false);
        def("primary_play_flags", 5);
        def("secondary_play_flags", 0);
        def("primary_play_type_id", 1);
        def("secondary_play_type_id", 0);
        def("types_flags", 0);
        def("types_animation_delay", -1);
        def("secondary_play_disable_tutorial", false);
        def("mp_unlock_at", 20);
        def("mp_unlock_strategy", "count");
        // Sign-in, ads, purchases.
        def("google_login_enabled", true);
        def("facebook_login_enabled", true);
        def("google_mobile_services_enabled", true);
        def("banner_ad_enabled_v2", true);
        def("interstitial_ad_enabled", true);
        def("interstitial_ad_pack_open_enabled", true);
        def("interstitial_ad_daily_close_enabled", true);
        def("interstitial_ad_min_delay", 60);
        def("interstitial_ad_interval", 180);
        def("interstitial_rv_wait_time", 120);
        def("interstitial_ad_load_delay", 30);
        def("rewarded_video_ad_enabled", true);
        def("remove_ads_dialog_after_interstitial_enabled", false);
        def("remove_ads_close_button_enabled", true);
        def("ironsource_ads_enabled", false);
        def("tapjoy_enabled", false);
        def("tapjoy_sdk_key", "");
        def("tapjoy_action_complete", "");
        def("fyber_app_id", "");
        def("fyber_security_token", "");
        def("iap_enabled", true);
        def("sales_enabled", false);
        def("new_sale", false);
        def("sales_multiplier", 1.0);
        def("rate_us_button_enabled", true);
        def("settings_rate_us_enabled", true);
        def("our_apps_realign_onsession", false);
        def("sister_app_btn_enabled", false);
        def("sister_app_btn_new_flag_enabled", false);
        def("sister_app_btn_label", "");
        def("sister_app_btn_package", "");
        // App update.
        def("update_min_version", 0);
        def("update_new_version", 0);
        def("update_target_package_name", "");
        def("update_custom_title", "");
        def("update_custom_message", "");
        // A null default matches none of the instanceof checks in applyRemoteConfigs, so this key
        // is read as a JSON object, and its getter returns null until a snapshot supplies one.
        def("update_bad_versions", null);
        def("update_change_log", "");
        def("update_has_change_log", false);
        // Ranks, stats, achievements, languages, A/B test.
        def("user_rank_enabled", 0);
        def("user_rank_min_show_rank", 100);
        def("user_rank_min_show_percentile", 50.0);
        def("user_percentile_enabled", false);
        def("user_sample_total_multiplier", 1.0);
        def("only_played_types_stats", false);
        def("achievement_dialogs_enabled", 511);
        def("localizations_enabled", false);
        def("localization_languages", ""); // the codes offered in settings, e.g. "en,de"
        def("ab_test_enabled", false);
        def("ab_test_id", "");
        def("ab_test_end_time", 0L);
        // Same null-default rule as update_bad_versions: this key and the next are read as JSON
        // objects.
        def("ab_test_ratios", null);
        def("ab_test_variants", null);
    }

    /**
     * A LinkedHashMap keeps declaration order, which is the order applyRemoteConfigs visits and
     * caches keys. The DEFAULTS field has to stay declared above the static block, because static
     * initializers run in textual order and def would otherwise find DEFAULTS still null.
     */
    private static void def(String key, Object value) {
        DEFAULTS.put(key, value);
    }

    /**
     * Runs after the static block, so the map starts with every default, and keys with a null
     * default are present with a null value.
     */
    private ConfigManager() {
        values.putAll(DEFAULTS);
    }

    /**
     * Synchronized so two threads calling first at the same moment get the same object. The
     * instance exists, holding defaults only, before init has run.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Opens the cache of the last remote values and applies them over the defaults. */
    public void init(Context context) {
        // Must run before applyRemoteConfigs for snapshots to be cached. Calling it again re-reads
        // the cache over the current values and overwrites setter overrides of any cached key.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // A missing entry reads as "{}", so the first start keeps all defaults.
            JSONObject cached = new JSONObject(prefs.getString(PREF_REMOTE, "{}"));
            for (Iterator<String> keys = cached.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys absent from DEFAULTS are skipped, so a setting removed from the table but
                // left in an old cache does not return.
                if (DEFAULTS.containsKey(key)) {
                    // org.json parses a number into Integer, Long or Double by its text, so a Long
                    // key such as pack_retry_interval can come back as an Integer. For this reason
                    // the getters read numbers through num instead of casting.
                    values.put(key, cached.get(key));
                }
            }
        } catch (JSONException ignored) {
            // A damaged cache leaves the defaults.
        }
    }

    /**
     * Copies every known key from the snapshot (keys it lacks keep their current value), caches the
     * result for the next start and tells the registered callback.
     */
    public void applyRemoteConfigs(RemoteConfig config) {
        // Built fresh on each call, so the cache holds the merged value of every known key, not
        // only the keys present in this snapshot.
        JSONObject cache = new JSONObject();
        for (Map.Entry<String, Object> entry : DEFAULTS.entrySet()) {
            String key = entry.getKey();
            // The branch is chosen by the default's type, not the current value's, so a cached
            // Integer under a Long key is still read with getLong.
            Object def = entry.getValue();
            Object value;
            if (def instanceof Boolean) {
                // Each fallback is the value held now, not the built-in default, so a key absent
                // from the snapshot keeps its cached or overridden value.
                value = config.getBoolean(key, bool(key));
            } else if (def instanceof Integer) {
                value = config.getInt(key, integer(key));
            } else if (def instanceof Long) {
                value = config.getLong(key, num(key).longValue());
            } else if (def instanceof Double) {
                value = config.getDouble(key, dbl(key));
            } else if (def instanceof String) {
                value = config.getString(key, str(key));
            } else {
                // Covers the JSON-typed keys, including every key whose default is null.
                value = config.getJsonObjectOrDefault(key, json(key));
            }
            values.put(key, value);
            try {
                // In org.json, putting a null value stores nothing under the key, so JSON keys
                // without a value are left out of the cache and come back as their null default on
                // the next start.
                cache.put(key, value);
            } catch (JSONException ignored) {
                // Only non-finite doubles fail; they are not cached.
            }
        }
        // apply writes in the background; the in-memory values are already current at this point.
        if (prefs != null) {
            prefs.edit().putString(PREF_REMOTE, cache.toString()).apply();
        }
        // Read once into a local, so a callback cleared by another thread between the check and
        // the call is never dereferenced as null.
        ConfigLoadCallback callback = configLoadCallback;
        if (callback != null) {
            // Runs on the caller's thread inside applyRemoteConfigs, so a slow callback delays the
            // method's return.
            callback.onConfigLoaded();
        }
    }

    /**
     * Only one callback is held: a new one replaces the previous, and null removes it. It is not
     * called for a snapshot that was already applied.
     */
    public void setConfigLoadCallback(ConfigLoadCallback callback) {
        this.configLoadCallback = callback;
    }

    /** A/B override of one key; not cached. */
    public void setInt(String key, int value) {
        // The key is not checked against DEFAULTS. An unknown key is stored, but no getter reads
        // it and applyRemoteConfigs, which walks DEFAULTS, never touches it. A known key set with
        // another type than its default still reads, since the getters convert.
        values.put(key, value);
    }

    /**
     * Not cached either, so the next start restores the cached or default value.
     */
    public void setDouble(String key, double value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Same effect as setInt on "interstitial_ad_load_delay", in seconds like the other
     * interstitial delays.
     */
    public void setInterstitialAdLoadDelay(int seconds) {
        setInt("interstitial_ad_load_delay", seconds);
    }

    private boolean bool(String key) {
        Object value = values.get(key);
        // Only a Boolean or a string equal to "true", ignoring case, yields true. A null value
        // becomes the text "null" and reads as false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    private Number num(String key) {
        Object value = values.get(key);
        // Accepts any Number, and numeric text such as "3600", which becomes 3600.0. A null value
        // or non-numeric text makes Double.valueOf throw NumberFormatException.
        return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
    }

    private int integer(String key) {
        // intValue truncates toward zero, so a stored 2.9 reads as 2.
        return num(key).intValue();
    }

    private double dbl(String key) {
        return num(key).doubleValue();
    }

    /** Never null: a missing or null value reads as "". */
    private String str(String key) {
        Object value = values.get(key);
        // String.valueOf lets a Number or Boolean read as text; for example a stored 1 reads as
        // "1".
        return value == null ? "" : String.valueOf(value);
    }

    private JSONObject json(String key) {
        Object value = values.get(key);
        // Any other value, a string holding JSON text included, reads as null.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** A size written "WxH". */
    private Point size(String key) {
        // For "150x150", split yields ["150", "150"] and the point is (150, 150), with spaces
        // around each part trimmed. A value without "x" has no second part and throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = str(key).split("x");
        return new Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    // Servers and content.
    /** REST base URL, ends with "/". */
    public String getApiBaseUrl() { return str("api_base_url"); }
    /**
     * Like every getter, this reads the map on each call, so it reflects the latest snapshot or
     * override without any copy of its own.
     */
    public String getApiVersion() { return str("api_version"); }
    /** Base URL of the match socket server; its path is the socket.io namespace. */
    public String getSocketUrl() { return str("socket_url"); }
    public int getEventsVersion() { return integer("events_version"); }
    public String getParseServer() { return str("parse_server"); }
    public String getCdnUrl() { return str("cdn_url"); }
    public String getCdnUrl2() { return str("cdn_url2"); }
    public String getMpImagesHttpsCdnUrl() { return str("mp_images_https_cdn_url"); }
    public String getPackImageSizeName() { return str("pack_image_size_name"); }
    public String getLogoImageSizeName() { return str("logo_image_size_name"); }
    /** The file-name prefix of type badge images (a String despite the name). */
    public String isTypeBadgeImagePrefix() { return str("type_badge_image_prefix"); }
    public Point getLogoImageSizeThumb() { return size("logo_image_size_thumb"); }
    public Point getLogoImageSizeLarge() { return size("logo_image_size_large"); }
    public Point getLogoImageSizeXlarge() { return size("logo_image_size_xlarge"); }
    public String getFont() { return str("font"); }
    public String getFontBold() { return str("font_bold"); }
    public boolean isDebug() { return bool("debug"); }
    public boolean isCrashlyticsLogsEnabled() { return bool("crashlytics_logs_enabled"); }

    // App identity, links and sharing.
    /** The store the app is published in. */
    public StoreLauncher getAppMarket() { return StoreType.valueOf(str("app_market")); }
    public String getAppMarketAppId() { return str("app_market_app_id"); }
    public String getSupportEmail() { return str("support_email"); }
    public String getPrivacyPolicyUrl() { return str("privacy_policy_url"); }
    public String getTwitterScreenName() { return str("twitter_screen_name"); }
    public String getFacebookPageId() { return str("facebook_page_id"); }
    public String getFacebookPageUrl() { return str("facebook_page_url"); }
    public boolean hasImageCredits() { return bool("image_credits"); }
    public String getDynamicLinkBaseUri() { return str("dynamic_link_base_uri"); }
    public String getDynamicLinkUriPrefix() { return str("dynamic_link_uri_prefix"); }

    // Game modes and play.
    public boolean isMultiplayerStandaloneMode() { return bool("multiplayer_standalone_mode"); }
    /** Multiplayer on; always true in stand-alone multiplayer mode. */
    public boolean isMultiplayerModeActive() { return bool("multiplayer_mode_active") || isMultiplayerStandaloneMode(); }
    public boolean isMultipleChoiceMode() { return bool("multiple_choice_mode"); }
    public boolean isKbSequenceFlow() { return bool("kb_sequence_flow"); }
    public boolean hasQuestions() { return bool("questions"); }
    public boolean isLogoPagerInfiniteScrollEnabled() { return bool("logo_pager_infinite_scroll_enabled"); }
    /** 1 = the score matters, 2 = the solved count matters. */
    public int getUserSignificantValue() { return integer("user_significant_value"); }
    public boolean isUnlockAllPacks() { return bool("unlock_all_packs"); }
    public boolean isFillShownLetters() { return bool("fill_shown_letters"); }
    public boolean isLikeDislikeEnabled() { return bool("like_dislike_enabled"); }
    public boolean isShowCorrectAnswerDialog() { return bool("show_correct_answer_dialog"); }
    public int getHighlightCorrectAnswerMinRetakes() { return integer("highlight_correct_answer_min_retakes"); }

    // Hints and rewards.
    public int getFirstHintCost() { return integer("first_hint_cost"); }
    public int getSecondHintCost() { return integer("second_hint_cost"); }
    public int getClueHintCost() { return integer("clue_hint_cost"); }
    public int getRevealCost() { return integer("reveal_cost"); }
    public int getDailyHintsAmount() { return integer("daily_hints_amount"); }
    public int getPeriodicHintsAmount() { return integer("periodic_hints_amount"); }
    public int getHintsForLogin() { return integer("hints_for_login"); }
    public int getHintsPerVideo() { return integer("hints_per_video"); }
    public int getAppDownloadHintsAmount() { return integer("app_download_hints_amount"); }
    public boolean isDownloadAppEarnOptionEnabled() { return bool("download_app_earn_option_enabled"); }
    public boolean isOfferWallEnabled() { return bool("offer_wall_enabled"); }
    public boolean isBonusHintsEnabled() { return bool("bonus_hints_enabled"); }
    public int getPackCompleteHintsAmount() { return integer("pack_complete_hints_amount"); }
    public int getPackUnlockHintsAmount() { return integer("pack_unlock_hints_amount"); }
    public boolean isDailyPuzzleEnabled() { return bool("daily_puzzle_enabled"); }
    public int getDailyPuzzleUnlockAmount() { return integer("daily_puzzle_unlock_amount"); }
    /** Hour of day (0-23). */
    public int getDailyPuzzleAssistNotificationTime() { return integer("daily_puzzle_assist_notification_time"); }
    public int getDailyPuzzleNotificationDays() { return integer("daily_puzzle_notification_days"); }

    // Packs and pack types.
    /** Seconds before a finished multiple-choice pack can be retaken. */
    public long getPackRetryInterval() { return num("pack_retry_interval").longValue(); }
    /**
     * dbl reads any Number, so an Integer 1 restored from the cache comes back as 1.0.
     */
    public double getPackRetryTimeDecrementBy() { return dbl("pack_retry_time_decrement_by"); }
    public int getPackRetryHintAmount() { return integer("pack_retry_hint_amount"); }
    public int getPackManualDownloadLimit() { return integer("pack_manual_download_limit"); }
    public int getPackListAdapter() { return integer("pack_list_adapter"); }
    public boolean isPackListRememberLastOpen() { return bool("pack_list_remember_last_open"); }
    public boolean isPacksMoreSoonMessageEnabled() { return bool("packs_more_soon_message_enabled"); }
    public boolean isOfflineModeEnabledByServer() { return bool("offline_mode_enabled_by_server"); }
    public boolean isOfflineModeEnabledByDefault() { return bool("offline_mode_enabled_by_default"); }
    public int getPromoPid() { return integer("promo_pid"); }
    public boolean hasPromoPack() { return bool("promo_pack"); }
    /** Bit flags of the main play button (1 show, 2 packs of the primary type, 4 type chooser). */
    public int getPrimaryPlayFlags() { return integer("primary_play_flags"); }
    public int getSecondaryPlayFlags() { return integer("secondary_play_flags"); }
    public int getPrimaryPlayTypeId() { return integer("primary_play_type_id"); }
    public int getSecondaryPlayTypeId() { return integer("secondary_play_type_id"); }
    public int getTypesFlags() { return integer("types_flags"); }
    /** Milliseconds; -1 = the default delay. */
    public int getTypesAnimationDelay() { return integer("types_animation_delay"); }
    public boolean isSecondaryPlayDisableTutorial() { return bool("secondary_play_disable_tutorial"); }
    public int getMpUnlockAt() { return integer("mp_unlock_at"); }
    /** "pack" (unlock at a pack id) or anything else (unlock at a solved count). */
    public String getMpUnlockStrategy() { return str("mp_unlock_strategy"); }

    // Sign-in, ads and purchases.
    public boolean isGoogleLoginEnabled() { return bool("google_login_enabled"); }
    public boolean isFacebookLoginEnabled() { return bool("facebook_login_enabled"); }
    public boolean isGoogleMobileServicesEnabled() { return bool("google_mobile_services_enabled"); }
    public boolean isBannerAdEnabledV2() { return bool("banner_ad_enabled_v2"); }
    public boolean isInterstitialAdEnabled() { return bool("interstitial_ad_enabled"); }
    public boolean isInterstitialAdPackOpenEnabled() { return bool("interstitial_ad_pack_open_enabled"); }
    public boolean isInterstitialAdDailyCloseEnabled() { return bool("interstitial_ad_daily_close_enabled"); }
    /** The interstitial delays are in seconds. */
    public int getInterstitialAdMinDelay() { return integer("interstitial_ad_min_delay"); }
    public int getInterstitialAdInterval() { return integer("interstitial_ad_interval"); }
    public int getInterstitialRvWaitTime() { return integer("interstitial_rv_wait_time"); }
    /**
     * Returns the value from setInterstitialAdLoadDelay if that ran after the last snapshot was
     * applied; the next snapshot holding this key replaces it.
     */
    public int getInterstitialAdLoadDelay() { return integer("interstitial_ad_load_delay"); }
    public boolean isRewardedVideoAdEnabled() { return bool("rewarded_video_ad_enabled"); }
    public boolean isRemoveAdsDialogAfterInterstitialEnabled() { return bool("remove_ads_dialog_after_interstitial_enabled"); }
    public boolean isRemoveAdsCloseButtonEnabled() { return bool("remove_ads_close_button_enabled"); }
    public boolean isIronsourceAdsEnabled() { return bool("ironsource_ads_enabled"); }
    public boolean isTapjoyEnabled() { return bool("tapjoy_enabled"); }
    public String getTapjoySdkKey() { return str("tapjoy_sdk_key"); }
    public String getTapjoyActionComplete() { return str("tapjoy_action_complete"); }
    public String getFyberAppId() { return str("fyber_app_id"); }
    public String getFyberSecurityToken() { return str("fyber_security_token"); }
    public boolean isIapEnabled() { return bool("iap_enabled"); }
    public boolean isSalesEnabled() { return bool("sales_enabled"); }
    public boolean isNewSale() { return bool("new_sale"); }
    public double getSalesMultiplier() { return dbl("sales_multiplier"); }
    public boolean isRateUsButtonEnabled() { return bool("rate_us_button_enabled"); }
    public boolean isSettingsRateUsEnabled() { return bool("settings_rate_us_enabled"); }
    public boolean isOurAppsRealignOnsession() { return bool("our_apps_realign_onsession"); }
    public boolean isSisterAppBtnEnabled() { return bool("sister_app_btn_enabled"); }
    public boolean isSisterAppBtnNewFlagEnabled() { return bool("sister_app_btn_new_flag_enabled"); }
    public String getSisterAppBtnLabel() { return str("sister_app_btn_label"); }
    public String getSisterAppBtnPackage() { return str("sister_app_btn_package"); }

    // App update.
    public int getUpdateMinVersion() { return integer("update_min_version"); }
    public int getUpdateNewVersion() { return integer("update_new_version"); }
    public String getUpdateTargetPackageName() { return str("update_target_package_name"); }
    public String getUpdateCustomTitle() { return str("update_custom_title"); }
    public String getUpdateCustomMessage() { return str("update_custom_message"); }
    /** {"versions":[...]} of versions that must update; null when none. */
    public JSONObject getUpdateBadVersions() { return json("update_bad_versions"); }
    public String getUpdateChangeLog() { return str("update_change_log"); }
    public boolean isUpdateHasChangeLog() { return bool("update_has_change_log"); }

    // Ranks, stats, achievements, languages.
    /** 0 off, 1 always, 2 by the two thresholds below. */
    public int getUserRankEnabled() { return integer("user_rank_enabled"); }
    public int getUserRankMinShowRank() { return integer("user_rank_min_show_rank"); }
    /**
     * Read through dbl, so a whole number from the snapshot or cache, such as 50, gives 50.0.
     */
    public double getUserRankMinShowPercentile() { return dbl("user_rank_min_show_percentile"); }
    public boolean isUserPercentileEnabled() { return bool("user_percentile_enabled"); }
    public double getUserSampleTotalMultiplier() { return dbl("user_sample_total_multiplier"); }
    public boolean includeOnlyPlayedTypesStats() { return bool("only_played_types_stats"); }
    /** Bit flags, one per kind of achievement dialog. */
    public int getAchievementDialogsEnabled() { return integer("achievement_dialogs_enabled"); }
    public boolean isLocalizationsEnabled() { return bool("localizations_enabled"); }
    /** The languages offered in settings, in the order the config lists their codes. */
    public ArrayList getLocalizationLanguages() {
        ArrayList<LanguageItem> languages = new ArrayList<>();
        // For "en,,de " the split yields "en", "" and "de "; each code is trimmed and the empty
        // one skipped, giving two items. The default "" splits to one empty string, so the list is
        // then empty.
        for (String code : str("localization_languages").split(",")) {
            if (!code.trim().isEmpty()) languages.add(new LanguageItem(code.trim()));
        }
        // Built fresh on each call, so callers may change it without affecting later calls.
        return languages;
    }

    // A/B test.
    public boolean isAbTestEnabled() { return bool("ab_test_enabled"); }
    public String getAbTestId() { return str("ab_test_id"); }
    /** Epoch seconds; the test runs while now is before it. */
    public long getAbTestEndTime() { return num("ab_test_end_time").longValue(); }
    /** Variant to weight; null when none. */
    public JSONObject getAbTestRatios() { return json("ab_test_ratios"); }
    /** Variant to {configKey: value}; null when none. */
    public JSONObject getAbTestVariants() { return json("ab_test_variants"); }
}
