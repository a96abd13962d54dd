/*
 * Builds the app's Firebase messaging service inside Robolectric and calls its message handler
 * directly, then reads back what the shadow notification manager received. A notification-only
 * message and a data-only match invite are sent in turn, and each resulting notification's title,
 * text or tap intent is checked.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.telvevel.logocore.helpers.thirdparty.firebase.FirebaseServiceListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages handed to the app's messaging service as the push service would: a plain
 * notification is shown and its tap opens the main activity; a match invite shows who invites.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushesBecomeNotifications() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.start();
        // create() runs the service's onCreate, so the service is set up as the system would leave
        // it before any message is handed over.
        FirebaseServiceListener service = Robolectric.buildService(FirebaseServiceListener.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(),
                new RemoteMessage.Notification("Weekend sale", "All hints half price")));
        // The plain notification is looked up under id 0 and the invite under 41001, so changing
        // either id in the service makes these lookups return null.
        Notification plain = shadowOf(manager).getNotification(0);
        assertEquals("Weekend sale", shadowOf(plain).getContentTitle().toString());
        Intent tap = shadowOf(plain.contentIntent).getSavedIntent();
        // The short class name may be relative (".MainActivity") or full, so the regex strips
        // everything up to the last dot, leaving "MainActivity" either way.
        assertEquals("MainActivity", tap.getComponent().getShortClassName().replaceAll(".*\\.", ""));

        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "matchInvite");
        data.put("data", "{\"creator\":{\"name\":\"Ana\"}}");
        // The notification part is null: the invite is data only, and its "data" value is a JSON
        // string nested inside the map.
        service.onMessageReceived(new RemoteMessage(data, null));
        Notification invite = shadowOf(manager).getNotification(41001);
        assertEquals("New challenge", shadowOf(invite).getContentTitle().toString());
        assertEquals("Ana challenges you to a logo match", shadowOf(invite).getContentText().toString());
    }
}
