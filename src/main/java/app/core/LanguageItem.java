package app.core;

import java.util.Locale;

/**
 * One language the app can be switched to in the settings: its code ("en", "de" ...), its name
 * in that language, and its name in English as the subtitle.
 */
public class LanguageItem {
    private final String code;

    public LanguageItem(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The language's own name, e.g. "Deutsch". */
    public String getName() {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        // Some languages name themselves in lower case, for example "fr" gives "français", shown
        // as "Français". An empty name falls back to the code.
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** The language's English name, e.g. "German". */
    public String getSubtitle() {
        // English language names are already capitalised, so no change is made here.
        return new Locale(code).getDisplayLanguage(Locale.ENGLISH);
    }
}
