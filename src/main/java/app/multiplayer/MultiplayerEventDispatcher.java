package app.multiplayer;

import app.context.R;

import android.content.Context;
import android.content.Intent;

import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;

import java.io.Serializable;

/**
 * Turns a multiplayer event into a local notification when the app cannot show it as a dialog (in
 * the background, or from a push). The tap opens the main activity, where the inner intent's
 * notification_type and notification_data are read back (MultiplayerFeaturesHelper, IntentCache).
 * The show* methods serve pushes and the send* methods socket events; both do the same.
 */
public final class MultiplayerEventDispatcher {
    private static final int INVITE_ID = 41001;
    private static final int OPPONENT_JOINED_ID = 41002;
    private static final int CANCELLED_ID = 41003;
    private static final int FINISHED_ID = 41004;

    private MultiplayerEventDispatcher() {
    }

    /** Invites and opponent-joined notices use the important channel. */
    public static boolean isImportant(int notificationId) {
        return notificationId == INVITE_ID || notificationId == OPPONENT_JOINED_ID;
    }

    public static void showMatchInvite(Context context, MatchInviteObject invite) {
        publish(context, INVITE_ID, context.getString(R.string.mp_notification_invite_title),
                context.getString(R.string.mp_notification_invite_text, name(invite.getCreator())),
                "notification.friend_invite", invite);
    }

    public static void showOpponentJoined(Context context, MatchInviteObject invite) {
        publish(context, OPPONENT_JOINED_ID, context.getString(R.string.mp_notification_joined_title),
                context.getString(R.string.mp_notification_joined_text, name(invite.getCreator())),
                "notification.opponent_joined", invite);
    }

    public static void showMatchCancelled(Context context, MatchCancelObject cancel) {
        publish(context, CANCELLED_ID, context.getString(R.string.mp_notification_cancelled_title),
                context.getString(R.string.mp_notification_cancelled_text, name(cancel.getPlayer())),
                "notification.match_cancelled", cancel);
    }

    public static void showMatchFinished(Context context, MatchFinishedObject finished) {
        publish(context, FINISHED_ID, context.getString(R.string.mp_notification_finished_title),
                finished.getUserGameResultMessage(), "notification.match_finished", finished);
    }

    public static void sendMatchInvite(Context context, MatchInviteObject invite) {
        showMatchInvite(context, invite);
    }

    public static void sendOpponentJoined(Context context, MatchInviteObject invite) {
        showOpponentJoined(context, invite);
    }

    public static void sendMatchCancel(Context context, MatchCancelObject cancel) {
        showMatchCancelled(context, cancel);
    }

    public static void sendMatchFinished(Context context, MatchFinishedObject finished) {
        showMatchFinished(context, finished);
    }

    private static String name(MPPlayer player) {
        return player == null ? "" : player.getNameWithFallback();
    }

    private static void publish(Context context, int id, String title, String text, String type, Serializable data) {
        Intent payload = new Intent();
        payload.putExtra("notification_type", type);
        payload.putExtra("notification_data", data);
        Intent intent = new Intent();
        intent.putExtra("notification_id", id);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_content", text);
        intent.putExtra("notification_request_code", id);
        intent.putExtra(Intent.EXTRA_INTENT, payload);
        NotificationPublisher.handleNotificationIntent(context, intent);
    }
}
