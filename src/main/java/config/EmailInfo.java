package config;

import android.os.Build;

import com.telvevel.logocore.models.user.User;

import java.util.Locale;

import app.config.AppConfig;

/**
 * The parts of a support e-mail: a short subject suffix (app version and user id) and a block of
 * details about the app, the device and the player.
 */
public class EmailInfo {

    private final String subjectInfo;
    private final String details;

    public EmailInfo(AppConfig config, User user) {
        // For example, version code 57 and user id 12 give "v57 - 12".
        subjectInfo = "v" + config.getVersionCode() + " - " + user.getId();
        // Built once at construction, so hints and level are those of that moment. Every line ends
        // in "\n", so body text can follow directly.
        details = "App: " + config.getPackageName() + " v" + config.getVersionCode() + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Locale: " + Locale.getDefault() + "\n"
                + "User: " + user.getId() + "\n"
                + "Hints: " + user.getHints() + "\n"
                + "Level: " + user.getLevel() + "\n";
    }

    /** Appended to the subject after " - ". */
    public String getSubjectInfo() {
        return subjectInfo;
    }

    /** The body's first lines; ends with a newline. */
    public String getDetails() {
        return details;
    }
}
