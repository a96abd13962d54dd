/*
 * Lists app stores and opens an app's page in one of them. It first tries the store's own URL
 * scheme and, if no activity can handle that, the store's web page, showing a toast when both
 * fail. Each constant carries an id, the two URL prefixes and a suffix exposed by getSuffix.
 */
package app.core2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.platform.StoreLauncher;
import app.context.SecondaryResourceIds;

public enum StoreType implements StoreLauncher {

    GOOGLE_PLAY(1, "market://details?id=", "https://play.google.com/store/apps/details?id=", ""),
    AMAZON_APP_STORE(2, "amzn://apps/android?p=", "https://www.amazon.com/gp/mas/dl/android?p=", "_az"),
    HUAWEI_APP_GALLERY(3, "appmarket://details?id=", "https://appgallery.cloud.huawei.com/marketshare/app/C", "_ag");

    private final int id;
    private final String marketUrlPrefix;
    private final String webUrlPrefix;
    private final String suffix;

    StoreType(int id, String intentUrlPrefix, String webUrlPrefix, String suffix) {
        this.id = id;
        this.marketUrlPrefix = intentUrlPrefix;
        this.webUrlPrefix = webUrlPrefix;
        this.suffix = suffix;
    }


    /**
     * Returns false only when no activity handles the intent; any other exception from
     * startActivity propagates.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean openStore(Context context, String appId, String bundleParams) {
        // Short-circuit: the web intent is tried only when the market intent found no handler.
        boolean isOpened = (tryMarketIntent(context, appId, bundleParams) ||
                tryWebIntent(context, appId, bundleParams));

        if (!isOpened) {
            // Given a resource id, Toast.makeText looks up the string through the context.
            Toast.makeText(context, SecondaryResourceIds.app_store_unavailable, Toast.LENGTH_SHORT).show();
        }

        return isOpened;
    }

    public boolean openStoreById(Context context, String appId) {
        return openStore(context, appId, null);
    }

    public boolean tryMarketIntent(Context context, String appId, String bundleParams) {
        String urlStr = String.format("%s%s%s", marketUrlPrefix, appId, bundleParams != null ? ("&" + bundleParams) : "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return tryStartActivity(context, intent);
    }

    public boolean tryWebIntent(Context context, String appId, String bundleParams) {
        String urlStr = String.format("%s%s%s", webUrlPrefix, appId, bundleParams != null ? ("&" + bundleParams) : "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return tryStartActivity(context, intent);
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        // Returns the constant's name, e.g. GOOGLE_PLAY, the same as Enum's default toString.
        return name();
    }
}
