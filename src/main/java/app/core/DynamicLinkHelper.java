/*
 * Wraps Firebase Dynamic Links to create shareable short links for a match and to read incoming
 * ones. createShortLink puts the match and creator ids on the configured base URI and adds the app
 * package plus title, description and image metadata. It reports the short link through
 * LinkCallback once Firebase finishes. resolveDynamicLink hands an incoming intent to Firebase and
 * passes the result to the caller's listener.
 */
package app.core;

import app.core2.Strings;
import app.core2.Logger;
import app.context.SecondaryResourceIds;
import app.context.AppContext;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.telvevel.logocore.models.config.ConfigManager;

/**
 * Handler of deep linking
 */
public abstract class DynamicLinkHelper {
    private static final String TAG = "g";

    public static void createShortLink(String matchId, String creatorId, final LinkCallback callback) {
        // The deep link is the base URI with match_id and creator_id query parameters appended;
        // Uri.Builder encodes the values.
        Uri deepLink = Uri.parse(ConfigManager.getInstance().getDynamicLinkBaseUri())
                .buildUpon()
                .appendQueryParameter("match_id", matchId)
                .appendQueryParameter("creator_id", creatorId)
                .build();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDomainUriPrefix(ConfigManager.getInstance().getDynamicLinkUriPrefix())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(AppContext.getContext().getPackageName())
                                .build())
                .setLink(deepLink)
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(Strings.getString(SecondaryResourceIds.dynamic_link_description))
                                .setImageUrl(Uri.parse(ConfigManager.getInstance().getDynamicLinkBaseUri() + "/assets/app_notification.png"))
                                .setTitle(Strings.getString(SecondaryResourceIds.dynamic_link_title))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> {
                    // On failure the error is only logged and the callback is never called, so
                    // callers receive no signal.
                    if (!task.isSuccessful()) {
                        // Error
                        Logger.debug(TAG, "Error: " + task.getException());
                    } else {
                        Uri shortLink = task.getResult().getShortLink();
                        callback.onComplete(shortLink.toString());

                        Logger.debug(TAG, shortLink.toString());
                    }
                });
    }

    public static void resolveDynamicLink(Intent intent, OnCompleteListener<PendingDynamicLinkData> listener) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnCompleteListener(listener);
    }

    /**
     * Receives the short link as a string, and only after a successful build.
     */
    public interface LinkCallback {
        void onComplete(String linkToShare);
    }

}
