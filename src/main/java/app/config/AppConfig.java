package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.telvevel.logocore.models.config.ConfigManager;

import java.util.Arrays;
import java.util.Collection;

import app.context.AppContext;
import app.session.Session;

/**
 * Device, install and user-settings facts (as opposed to the server config of ConfigManager):
 * screen metrics, package and version, the app's directories, the user's sound, music, ads and
 * offline-mode settings (kept in the "app_config" preferences), and the multiplayer round timing
 * the match server sends.
 */
public class AppConfig {

    /** Facebook read permissions asked at login. */
    public static Collection<String> readPermissions = Arrays.asList("public_profile", "email", "user_friends");

    private static final String PREFS = "app_config";
    private static AppConfig instance;
    /**
     * Created lazily and separately from the AppConfig instance. Both read the same "app_config"
     * preferences.
     */
    private static Prefs prefs;

    private final Session session = new Session();
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private String packageName = "";
    private int versionCode;
    private String baseDir = "";
    private String localDir = "";
    private boolean soundEnabled = true;
    private boolean musicEnabled = true;
    private boolean adsEnabled = true;
    private boolean offlineMode;
    private boolean adsRemoved;
    /**
     * Defaults until the match server sends its settings: 10 s rounds, 3 s pauses, 2 s results, 20
     * points.
     */
    private double roundTime = 10;
    private double roundTransitionTime = 3;
    private double answerDisplayTime = 2;
    private double roundMaxScore = 20;

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** The stored counters of the user sync. */
    public static synchronized Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    /** Reads the display metrics, package facts, directories and stored settings. */
    public void init(Context context) {
        // Read once in init. Later rotation or resize is seen only if init runs again.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version is 0.
            versionCode = 0;
        }
        baseDir = context.getFilesDir().getAbsolutePath();
        // The image disk cache (BaseActivity) lives in the cache dir; downloads go to the same place.
        localDir = context.getCacheDir().getAbsolutePath();
        // Stored settings are read last, after the package facts and directories.
        reload(false);
    }

    /** Re-reads the stored user settings. */
    public void reload(boolean afterSync) {
        SharedPreferences sp = store();
        soundEnabled = sp.getBoolean("sound", true);
        musicEnabled = sp.getBoolean("music", true);
        adsEnabled = sp.getBoolean("ads", true);
        // Until the user toggles offline mode, the default comes from ConfigManager; a stored
        // value always wins.
        offlineMode = sp.getBoolean("offline_mode", ConfigManager.getInstance().isOfflineModeEnabledByDefault());
        // "ads_removed" is re-read as well.
        refreshAds();
    }

    private static SharedPreferences store() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Re-reads whether "remove_ads" was bought. */
    public void refreshAds() {
        adsRemoved = store().getBoolean("ads_removed", false);
    }

    public void refreshAdSettings() {
        refreshAds();
    }

    /** The app's store id: its package name. */
    public String getAppId() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    /** The app's files directory. */
    public String getBaseDir() {
        return baseDir;
    }

    /** The root of the downloaded images; CDN paths are mirrored below it. */
    public String getLocalDir() {
        return localDir;
    }

    /** The directory the image disk cache names its files relative to (the local image root). */
    public String getImageDirPath() {
        return localDir;
    }

    /** Background pack downloads keep to the configured manual download limit. */
    public boolean hasManualPackLimit() {
        // A limit of 0 or less means background downloads keep to no limit.
        return ConfigManager.getInstance().getPackManualDownloadLimit() > 0;
    }

    /** Pack rows offer downloads: offline mode is on. */
    public boolean isDownloadEnabled() {
        return isOfflineMode();
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isOfflineModeOn() {
        return isOfflineMode();
    }

    public boolean isOfflineModeActive() {
        return isOfflineMode();
    }

    public void toggleOfflineMode() {
        offlineMode = !offlineMode;
        // apply() writes in the background; the field changes at once, so readers see the new
        // value immediately.
        store().edit().putBoolean("offline_mode", offlineMode).apply();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        store().edit().putBoolean("sound", enabled).apply();
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        store().edit().putBoolean("music", enabled).apply();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
        store().edit().putBoolean("ads", enabled).apply();
    }

    /** "remove_ads" was bought. */
    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    public void setAdsRemoved(boolean removed) {
        adsRemoved = removed;
        store().edit().putBoolean("ads_removed", removed).apply();
    }

    public boolean isAdFree() {
        return isAdsRemoved();
    }

    /** The user bought something. */
    public boolean isPremium() {
        return isAdsRemoved();
    }

    /** The keyboard skin that binds key views. */
    public Session getSession() {
        return session;
    }

    /** Round length in seconds, from the match server's settings. */
    public void setRoundTime(double seconds) {
        roundTime = seconds;
    }

    /** Pause between rounds in seconds. */
    public void setRoundTransitionTime(double seconds) {
        roundTransitionTime = seconds;
    }

    /** How long a round's result stays, in seconds. */
    public void setAnswerDisplayTime(double seconds) {
        answerDisplayTime = seconds;
    }

    public void setRoundMaxScore(double points) {
        roundMaxScore = points;
    }

    public int getRoundTimeSeconds() {
        // Truncated to whole seconds: 10.9 gives 10. getRoundDelaySeconds keeps the fraction.
        return (int) roundTime;
    }

    public double getRoundDelaySeconds() {
        return roundTransitionTime;
    }

    public int getResultDelaySeconds() {
        return (int) answerDisplayTime;
    }

    public int getPointsPerRound() {
        // Truncated: 19.5 points gives 19.
        return (int) roundMaxScore;
    }

    /**
     * Stored sync counters: how many local progress changes wait for the next user sync.
     */
    public static class Prefs {

        public int getSyncCount() {
            // 0 until the count is first stored.
            return store().getInt("sync_count", 0);
        }

        public void setSyncCount(int count) {
            store().edit().putInt("sync_count", count).apply();
        }
    }
}
