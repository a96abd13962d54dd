/*
 * Builds the four support texts once, in the constructor, from AppConfig, the device's Build and
 * Locale values, the given User and the login type stored in AppState. The getters and toString
 * only hand back those strings, so a locale or login change made later shows only in a new
 * instance.
 */
package app.config;

import android.os.Build;

import com.telvevel.logocore.models.user.User;

import java.util.Locale;

import app.core2.AppState;

/**
 * Support information shown by AppInfoDialog and copied to the clipboard: the app, the device and
 * the player.
 */
public class AppInfo {

    private final String title;
    private final String text;
    private final String details;
    private final String extra;

    public AppInfo(AppConfig config, User user) {
        title = config.getPackageName();
        text = "Version " + config.getVersionCode() + "\nPackage " + config.getPackageName();
        details = "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nLocale: " + Locale.getDefault()
                + "\nScreen: " + config.getScreenWidth() + "x" + config.getScreenHeight() + ", " + config.getDensityDpi() + " dpi";
        // user must not be null. A login type that was never stored reads as "", so the line ends
        // right after "Login: ".
        extra = "User: " + user.getId() + "\nHints: " + user.getHints() + "\nLevel: " + user.getLevel()
                + "\nLogin: " + AppState.getLoginType();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDetails() {
        return details;
    }

    public String getExtra() {
        return extra;
    }

    /** All parts as one plain text. */
    @Override
    public String toString() {
        return title + "\n" + text + "\n" + details + "\n" + extra;
    }
}
