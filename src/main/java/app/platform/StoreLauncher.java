package app.platform;

import android.content.Context;

/** Opens an app's page in an app store (Google Play, Amazon, Huawei). */
public interface StoreLauncher {
    /** Opens the page of appId; bundleParams is appended to the link (e.g. a referrer). */
    boolean openStore(Context context, String appId, String bundleParams);

    default boolean openApp(Context context, String appId) {
        return openStore(context, appId, null);
    }

    default boolean openApp(Context context, String appId, String bundleParams) {
        return openStore(context, appId, bundleParams);
    }
}
