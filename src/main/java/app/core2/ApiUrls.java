/*
 * Holds the server endpoint URLs as static strings, each built by appending a fixed path to a base
 * URL read from ConfigManager. The static initializer fills every field when the class is first
 * used. Calling initUrls again rebuilds all fields from the current config values. Most endpoints
 * sit under the base plus the API version, while the image credits, app links and twitter card
 * URLs use the bare base.
 */
package app.core2;

import com.telvevel.logocore.models.config.ConfigManager;

public abstract class ApiUrls {
    public static String contentUrl;
    public static String gameDataKbUrl;
    public static String gameDataMcUrl;
    public static String gameDataResetUrl;
    public static String friendsUrl;
    public static String friendsSpStatsUrl;
    public static String eventsUrl;
    public static String authUrl;
    public static String deauthUrl;
    public static String userUrl;
    public static String matchesUrl;
    public static String matchesFindByUrl;
    public static String matchesWithOpponentUrl;
    public static String regionIconsUrl;
    public static String imageCreditsUrl;
    public static String appLinksUrl;
    public static String twitterCardUrl;

    static {
        // Runs once when the class loads, so the fields are set before any static read of them.
        initUrls();
    }

    public static void initUrls() {
        String apiBase = ConfigManager.getInstance().getApiBaseUrl();
        // Plain concatenation with no separator added, so the base and version values must supply
        // their own slashes before a path such as "content" is appended.
        String versionedBase = apiBase + ConfigManager.getInstance().getApiVersion();
        contentUrl = versionedBase + "content";
        gameDataKbUrl = versionedBase + "gameData/kb";
        gameDataMcUrl = versionedBase + "gameData/mc";
        gameDataResetUrl = versionedBase + "gameData/reset";
        friendsUrl = versionedBase + "friends";
        friendsSpStatsUrl = versionedBase + "friends/spStats";
        eventsUrl = versionedBase + "events";
        authUrl = versionedBase + "auth";
        deauthUrl = versionedBase + "deauth";
        userUrl = versionedBase + "user";
        matchesUrl = versionedBase + "matches";
        matchesFindByUrl = versionedBase + "matches/findBy";
        matchesWithOpponentUrl = versionedBase + "matches/withOpponent";
        // Ends in a slash so a caller can append an icon file name directly.
        regionIconsUrl = versionedBase + "assets/images/region_icons_36px/";
        imageCreditsUrl = apiBase + "imageCredits";
        appLinksUrl = apiBase + "applinks";
        // Ends with the query key, so the caller appends the logo id value directly.
        twitterCardUrl = apiBase + "twitterCard?logoId=";
    }

}
