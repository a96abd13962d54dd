package app.platform;

import android.content.Context;

/**
 * An app store that can open an app's page; implemented by {@link app.core2.StoreType}.
 */
public interface StoreLauncher {

    /**
     * Opens the store page of {@code appId}; {@code bundleParams} (nullable) is appended to the
     * query string. Returns false when neither the store app nor a browser could open it.
     */
    boolean openStore(Context context, String appId, String bundleParams);

    /** Opens the store page of {@code appId}. */
    default void openApp(Context context, String appId) {
        openStore(context, appId, null);
    }

    /** Opens the store page of {@code appId} with {@code target} as extra query parameters. */
    default void openApp(Context context, String appId, String target) {
        openStore(context, appId, target);
    }
}
