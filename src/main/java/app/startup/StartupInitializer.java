package app.startup;

/**
 * Process-start hook that {@code App.onCreate()} runs before the Application base sets up. It gets
 * no Context, so it only does static set-up; there is none the app needs yet.
 */
public final class StartupInitializer {

    /**
     * The class is static-only, so the constructor is private.
     */
    private StartupInitializer() {
    }

    /** Runs once at process start. */
    public static void init() {
    }
}
