package app.context;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application base: keeps the running instance so that code without a Context of its
 * own can reach the application context through the static accessors.
 */
public class AppContext extends Application {

    /**
     * This is null until onCreate runs and is never cleared afterwards.
     */
    private static AppContext instance;

    @Override
    public void onCreate() {
        // This is set before super.onCreate. Content providers are created before
        // Application.onCreate, so they see null from every accessor.
        instance = this;
        super.onCreate();
    }

    /** The application context. */
    public static Context getContext() {
        return instance;
    }

    /** The application context (same as {@link #getContext()}). */
    public static Context get() {
        return instance;
    }

    /** The application context (same as {@link #getContext()}). */
    public static Context getInstance() {
        return instance;
    }

    /** The application context (same as {@link #getContext()}). */
    public static Context getAppContext() {
        return instance;
    }
}
