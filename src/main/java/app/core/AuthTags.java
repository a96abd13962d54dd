package app.core;

/**
 * The log tag of the sign-in flow.
 */
public final class AuthTags {

    /**
     * Keep this at 23 characters or fewer; longer tags make Log.isLoggable throw on older Android
     * versions.
     */
    public static final String TAG = "Auth";

    private AuthTags() {
    }
}
