/*
 * Wraps one shared Gson instance for converting objects to and from JSON. Fields marked with
 * SkipJson are excluded in both directions. Parse exceptions are reported to Crashlytics and
 * turned into a null return instead of propagating.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class JsonUtils {
    /**
     * Created lazily on first use and then reused by every call.
     */
    private static Gson gson;

    /**
     * Returns null when Gson throws JsonParseException, after reporting it to Crashlytics, so callers must handle
     * null as well as a valid result.
     */
    public static <T> T fromJson(String src, Class<T> clazz) {
        try {
            return getGson().fromJson(src, clazz);        
        } catch (JsonParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setExclusionStrategies(new AnnotationExclusionStrategy())
                    .create();
        }
        return gson;
    }

    /**
     * Returns null if Gson throws JsonParseException, after recording it, so callers must handle
     * null.
     */
    public static String toJson(Object src) {
        try {
            return getGson().toJson(src);
        } catch (JsonParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Runtime retention is required so Gson can see the annotation through reflection when
     * deciding which fields to skip.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SkipJson {}

    // Skips every field annotated with @SkipJson.
    public static class AnnotationExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field carrying @SkipJson is neither written by toJson nor filled by fromJson.
            return f.getAnnotation(SkipJson.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class clazz) {
            return false;
        }
    }
}
