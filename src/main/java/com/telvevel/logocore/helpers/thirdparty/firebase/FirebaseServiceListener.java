/*
 * Receives Firebase Cloud Messaging messages and token refreshes. A data payload is expected to
 * carry a type key and a data key holding JSON text. The type selects which event object that text
 * is parsed into and which MultiplayerEventDispatcher call shows it. Parse errors are reported
 * together with the whole payload. A separate notification payload in the same message is posted
 * through NotificationPublisher unless an early return has already ended the method. Refreshed
 * tokens are stored in preferences.
 */
package com.telvevel.logocore.helpers.thirdparty.firebase;

import app.core.JsonUtils;

import app.multiplayer.MultiplayerEventDispatcher;

import app.core2.CrashReporter;
import app.core2.Logger;
import app.core2.PrefsHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.OpponentJoinedObject;
import com.telvevel.logocore.models.user.User;

import org.json.JSONObject;

public class FirebaseServiceListener extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without data fields skip parsing and go straight to the notification check.
        if (remoteMessage.getData().size() > 0) {
            // This builds JSON from the data Map itself, so values with spaces or special
            // characters are kept intact. Any failure falls into the catch below.
            final String dataJson = new JSONObject(remoteMessage.getData()).toString();

            Logger.debug("FirebaseServiceListener", "Data: " + dataJson);

            try {
                // getString throws JSONException when type or data is missing, which lands in the
                // catch; a type not listed below matches no case and is ignored.
                JSONObject jsonObject = new JSONObject(dataJson);
                String result = jsonObject.getString("data");
                switch (jsonObject.getString("type")) {
                    case "matchInvite":
                        // A null result from JsonUtils skips the dispatcher call without raising
                        // an error.
                        final MatchInviteObject matchInviteObject = JsonUtils.fromJson(result, MatchInviteObject.class);
                        if (matchInviteObject != null)
                            MultiplayerEventDispatcher.showMatchInvite(getApplicationContext(), matchInviteObject);
                        break;
                    case "opponentJoined":
                        final OpponentJoinedObject opponentJoinedObject = JsonUtils.fromJson(result, OpponentJoinedObject.class);
                        if (opponentJoinedObject != null) {
                            // A match that is not playable ends the whole method, so a
                            // notification payload in the same message is not posted either.
                            if (!opponentJoinedObject.getMatch().isPlayable()) {
                                return;
                            }
                            // The dispatcher receives the joined event as an invite object built
                            // from it.
                            MatchInviteObject tmpInviteObj = new MatchInviteObject(opponentJoinedObject);
                            MultiplayerEventDispatcher.showOpponentJoined(getApplicationContext(), tmpInviteObj);
                        }

                        break;
                    case "matchCancelled":
                    case "matchRejected":
                        final MatchCancelObject matchCancelObject = JsonUtils.fromJson(result, MatchCancelObject.class);
                        if (matchCancelObject != null) {
                            Match match = matchCancelObject.getMatch();
                            MPPlayer playerWhoCancelledTheMatch = matchCancelObject.getPlayer();
                            User currentPlayer = User.getInstance();
                            // A missing user ends the method here, which also skips the
                            // notification step at the end.
                            if (currentPlayer == null) {
                                Logger.debug("FirebaseServiceListener", "Multiplayer instance is null!");
                                return;
                            }
                            // The dialog goes only to the match creator, and only when someone
                            // else cancelled or rejected: created by A, viewed by A and cancelled
                            // by B shows it; cancelled by A, or viewed by B, does not.
                            if (!match.getCreatedBy().equals(currentPlayer.getId()) || playerWhoCancelledTheMatch.getId().equals(currentPlayer.getId())) {
                                Logger.debug("FirebaseServiceListener", "Match is cancelled! No need to show cancelled match dialog");
                                return;
                            }

                            MultiplayerEventDispatcher.showMatchCancelled(getApplicationContext(), matchCancelObject);
                        }
                        break;
                    case "matchFinished":
                        final MatchFinishedObject matchFinishedObject = JsonUtils.fromJson(result, MatchFinishedObject.class);
                        if (matchFinishedObject != null)
                            MultiplayerEventDispatcher.showMatchFinished(getApplicationContext(), matchFinishedObject);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Double-brace initialization makes an anonymous ReportData subclass that carries
                // the raw payload JSON along with the error.
                CrashReporter.recordError(e, new CrashReporter.ReportData() {{
                    put("message", dataJson);
                }});
            }
        }

        if (remoteMessage.getNotification() != null) {
            // Remote notifications always go to the default, non-important channel.
            NotificationPublisher.showRemoteNotification(this, remoteMessage.getNotification(), false);
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.debug("FirebaseServiceListener", "Refreshed token: " + token);
        // Each refreshed token overwrites the stored one, so PrefsHelper always holds the latest.
        PrefsHelper.setFcmToken(token);
    }
}
