/*
 * Static helpers that send breadcrumbs, errors and user context to Firebase Crashlytics. log2 and
 * its alias log write a breadcrumb only when ConfigManager enables Crashlytics logs. recordError
 * can attach a ReportData JSON blob as a custom key before recording the exception. setUserKeys
 * and setUserId tag later reports with the user's identity and progress counters.
 */
package app.core2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

public abstract class CrashReporter {

    public static void log2(String tag, String msg) {
        if (ConfigManager.getInstance().isCrashlyticsLogsEnabled()) {
            // Joins tag and message with a pipe, e.g. tag "Net" and message "timeout" give
            // "Net|timeout".
            final String logMsg = String.format("%s|%s", tag, msg);
            FirebaseCrashlytics.getInstance().log(logMsg);
        }
    }

    public static void recordError(Exception ex, ReportData data) {
        // The error_data key is not cleared here, so a later call with null data still carries
        // whatever blob was set before.
        if (data != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("error_data", data.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void setUserKeys(User user) {
        // user and user.getSpStats() must not be null; a failure part way leaves the keys set
        // before it in place.
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", user.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("hints", user.getHints());
        FirebaseCrashlytics.getInstance().setCustomKey("hints_earned", user.getHintsEarned());
        FirebaseCrashlytics.getInstance().setCustomKey("hints_spent", user.getHintsSpent());
        FirebaseCrashlytics.getInstance().setCustomKey("logos_solved", user.getSpStats().getLogosSolved());
        FirebaseCrashlytics.getInstance().setCustomKey("mc_logos_solved", user.getSpStats().getMcLogosSolved());
    }

    public static void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * Base for error detail objects: subclasses fill one Gson JsonObject through the put
     * overloads, and toString serializes it for the error_data key.
     */
    public abstract static class ReportData {

        private JsonObject data;

        public ReportData() {
            data = new JsonObject();
        }

        public JsonObject getJsonObject() {
            return data;
        }

        public void put(String key, Number value) {
            data.addProperty(key, value);
        }

        @Override
        public String toString() {
            return this.data.toString();
        }

        /**
         * Nests the other report's JSON object under key, so reports can be composed into a tree.
         */
        public void put(String key, ReportData data) {
            this.data.add(key, data.getJsonObject());
        }

        public void put(String key, String value) {
            data.addProperty(key, value);
        }

        public void put(String key, Boolean value) {
            data.addProperty(key, value);
        }

    }

    /**
     * Delegates to log2, so it is subject to the same config check.
     */
    public static void log(String tag, String msg) {
        log2(tag, msg);
    }
}
