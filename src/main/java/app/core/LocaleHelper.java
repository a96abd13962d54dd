/*
 * Picks and applies the app's display language from three sources: the system locale, a choice
 * saved in AppState and the configured localization list, with English as the fallback.
 * applyLocale reads the system locale and restores the saved choice. When the system language
 * differs from the one recorded at install, it clears that choice. setLanguage saves and applies a
 * user pick, and updateLocale changes the default Locale and the resources' configuration. "UNSET"
 * marks that no language has been chosen.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.telvevel.logocore.models.config.ConfigManager;

import app.core2.AppState;

import java.util.Locale;

public abstract class LocaleHelper {

    /**
     * systemLocale and systemLanguage stay null until applyLocale runs; language stays "UNSET"
     * until applyLocale or setLanguage sets it.
     */
    private static String systemLocale, systemLanguage, language = "UNSET";
    private static boolean firstRun = true;

    private static String currentLanguageCode() {
        // Takes the first two characters of the locale string, so "pt_BR" yields "pt".
        return readSystemLocale().substring(0, 2);
    }

    private static String readSystemLocale() {
        return Resources.getSystem().getConfiguration().locale.toString();
    }

    public static String getLanguage() {
        if (!language.equals("UNSET")) return language;
        // A saved choice wins; otherwise the system language if it is supported, else "en".
        return isSupported(systemLanguage) ? systemLanguage : "en";
    }

    /** The position of the current language in the configured list; 0 when it is not there. */
    public static int getLocalizationCount() {
        int position = 0;
        for (Object lang : ConfigManager.getInstance().getLocalizationLanguages()) {
            if (((LanguageItem) lang).getCode().equals(getLanguage())) return position;
            position++;
        }
        return 0;
    }

    public static String getCachedLanguage() {
        return systemLocale;
    }

    public static boolean isSupported(String lang) {
        for (Object language : ConfigManager.getInstance().getLocalizationLanguages()) {
            if (((LanguageItem) language).getCode().equals(lang)) return true;
        }
        return false;
    }

    public static void applyLocale(Context context) {
        // get our system locale
        systemLocale = readSystemLocale();
        systemLanguage = currentLanguageCode();

        // restore the saved language
        language = AppState.getLanguage(language);


        // check if we need to refresh localization setting
        String installedLanguage = AppState.getInstalledLanguage("UNSET");

        // Example: with system "de" and installed "fr", the saved choice is cleared and "de" is
        // recorded, with resources updated only after the first run. With installed "de" and a
        // saved "es", "es" is applied.
        if (ConfigManager.getInstance().isLocalizationsEnabled()) {
            if (!installedLanguage.equals(systemLanguage)) {
                language = "UNSET";
                AppState.setLanguage("UNSET");
                AppState.setInstalledLanguage(systemLanguage);

                if (!firstRun) updateLocale(systemLanguage, context);
            } else if (!language.equals("UNSET") && !language.equals(systemLanguage)) {
                // update the language
                updateLocale(language, context);
            }

            // fall back to English when the language is not supported
            if ((language.equals("UNSET") && !isSupported(systemLanguage))
                    || (!language.equals("UNSET") && !isSupported(language))) {
                updateLocale("en", context);
            }
        }

        firstRun = false;
    }

    /** Saves the language picked in the settings and applies it to the app's resources. */
    public static void setLanguage(Context context, String lang) {
        language = lang;
        AppState.setLanguage(lang);
        updateLocale(lang, context);
    }

    private static Context updateLocale(String lang, Context context) {
        // Falls back to "en", so the language set is always one from the configured list or
        // English.
        if (!isSupported(lang)) lang = "en";
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // Works on a copy so the resources' current Configuration object is not changed in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }
}
