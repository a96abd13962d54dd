/*
 * Holds the multiplayer data an incoming Intent carried, for later screens: a match notification
 * from an extra, or a match invite parsed from a dynamic link. storeIntent checks the
 * "notification_type" extra first; when it is present, link data is ignored and the listener is
 * answered at once. Otherwise a non-null data Uri is resolved asynchronously and the listener is
 * answered from that callback; with neither, the listener gets false. The listener gets true only
 * after a notification field has been stored and isDataPresent set. storeIntent never clears
 * fields; clear drops the shared instance so the next getInstance starts empty.
 */
package com.telvevel.logocore.models;

import app.core.DynamicLinkHelper;

import app.core2.Logger;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;

public class IntentCache {
    private static final String TAG = "IntentCache";
    private boolean isFromNewIntent;
    private boolean isDataPresent;
    /**
     * Shared instance, created on the first getInstance call and dropped by clear.
     */
    private static IntentCache instance;
    private MatchInviteObject matchInviteNotification;
    private MatchCancelObject matchCancelNotification;
    private MatchFinishedObject matchFinishedNotification;
    private MatchInviteObject opponentJoinedNotification;

    /**
     * Set true only by a resolved link that carries a match id; nothing here resets it except
     * replacing the instance.
     */
    private boolean isFromLink;

    public static IntentCache getInstance() {
        if (instance == null) {
            instance = new IntentCache();
        }

        return instance;
    }

    /**
     * Only the static reference is dropped; holders of the old object still see its stored fields.
     */
    public void clear() {
        instance = null;
    }

    public interface IntentCacheListener {
        void onComplete(boolean hasData);
    }

    public MatchCancelObject getMatchCancelNotification() {
        return matchCancelNotification;
    }

    public MatchFinishedObject getMatchFinishedNotification() {
        return matchFinishedNotification;
    }

    public MatchInviteObject getMatchInviteNotification() {
        return matchInviteNotification;
    }

    public MatchInviteObject getOpponentJoinedNotification() {
        return opponentJoinedNotification;
    }

    public boolean isDataPresent() {
        return isDataPresent;
    }

    public boolean isFromLink() {
        return isFromLink;
    }

    public boolean isFromNewIntent() {
        return isFromNewIntent;
    }

    /**
     * listener must be non-null, because it is called directly on every path.
     */
    public void storeIntent(Intent intent, boolean isFromNewIntent, IntentCacheListener listener) {
        // Recorded before any check, so it is updated even when the intent carries nothing usable.
        this.isFromNewIntent = isFromNewIntent;

        final String appLinkAction = intent.getAction();
        final Uri appLinkData = intent.getData();
        Logger.debug(TAG, "AppLinkAction: " + appLinkAction);
        Logger.debug(TAG, "AppLinkData: " + appLinkData);

        final String notificationType = intent.getStringExtra("notification_type");

        // A present notification type always ends the method inside this block, so link data in
        // the same intent is never examined.
        if (notificationType != null) {

            // Type strings are compared in turn; a matching type whose "notification_data" is null
            // does not return and falls through to the false answer below.
            if (notificationType.equals("notification.friend_invite")) {
                final MatchInviteObject matchInviteObject = (MatchInviteObject)
                        intent.getSerializableExtra("notification_data");

                if (matchInviteObject != null) {
                    matchInviteNotification = matchInviteObject;
                    isDataPresent = true;
                    // The listener is called before the debug log, so the log comes after whatever
                    // the listener does synchronously.
                    listener.onComplete(true);
                    Logger.debug(TAG, "From Notification: MatchInviteNotification: " + matchInviteNotification.toString());

                    return;
                }
            }

            if (notificationType.equals("notification.match_finished")) {
                final MatchFinishedObject matchFinishedObject = (MatchFinishedObject)
                        intent.getSerializableExtra("notification_data");

                if (matchFinishedObject != null) {
                    matchFinishedNotification = matchFinishedObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    Logger.debug(TAG, "From Notification: MatchFinishedNotification: " + matchFinishedNotification.toString());

                    return;
                }
            }

            if (notificationType.equals("notification.opponent_joined")) {
                final MatchInviteObject matchJoinedObject = (MatchInviteObject)
                        intent.getSerializableExtra("notification_data");

                if (matchJoinedObject != null) {
                    opponentJoinedNotification = matchJoinedObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    Logger.debug(TAG, "From Notification: OpponentJoinedNotification: " + opponentJoinedNotification.toString());

                    return;
                }
            }

            if (notificationType.equals("notification.match_cancelled")) {
                final MatchCancelObject matchCancelObject = (MatchCancelObject)
                        intent.getSerializableExtra("notification_data");

                if (matchCancelObject != null) {
                    matchCancelNotification = matchCancelObject;
                    isDataPresent = true;
                    listener.onComplete(true);
                    Logger.debug(TAG, "From Notification: MatchCancelledNotification: " + matchCancelNotification.toString());

                    return;
                }
            }

            // Reached for an unknown type, or for a known type without data; isDataPresent keeps
            // its earlier value.
            listener.onComplete(false);

            return;
        }

        // resolve a dynamic link carried in the intent data
        if (appLinkData != null) {

            final IntentCache.IntentCacheListener dynamicLinkListener =
                    listener;

            // Resolved asynchronously, so storeIntent returns before any field is set and callers
            // must wait for the listener.
            DynamicLinkHelper.resolveDynamicLink(intent, task -> {

                if (task.isSuccessful()) {

                    final Uri deepLink = task.getResult() != null ?
                            task.getResult().getLink() : null;
                    
                    // A null link reports false to dynamicLinkListener and returns.
                    if (deepLink == null) {
                        dynamicLinkListener.onComplete(false);
                        return;
                    }

                    // match_id is required and creator_id is optional; e.g. a link with only
                    // creator_id takes the else branch and reports false.
                    final String matchId = deepLink.getQueryParameter("match_id");
                    final String createdBy = deepLink.getQueryParameter("creator_id");

                    if (!TextUtils.isEmpty(matchId)) {
                        MatchInviteObject matchInviteObject = new MatchInviteObject(matchId);

                        if (!TextUtils.isEmpty(createdBy)) {
                            // Sets the creator on the opponent match of the new invite.
                            matchInviteObject.getOpponentMatch().setCreatedBy(createdBy);
                        }

                        matchInviteNotification = matchInviteObject;
                        isDataPresent = true;
                        isFromLink = true;
                        dynamicLinkListener.onComplete(true);

                    } else {
                        // Unlike the other false paths, this one clears isDataPresent.
                        isDataPresent = false;
                        dynamicLinkListener.onComplete(false);
                    }

                    // Logged after the listener has been answered, and only for a non-null link.
                    Logger.debug(TAG, "DeepLink: " + deepLink.toString());

                } else {
                    // A failed resolution reports false and leaves all fields as they were.
                    Logger.warn(TAG, "getDynamicLink:onFailure" + task.getException());
                    dynamicLinkListener.onComplete(false);
                }

            });
            return; // the link's callback reports the result
        }

        // Reached when the intent has neither a notification type nor link data.
        listener.onComplete(false);
    }
}
