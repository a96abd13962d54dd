// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging): a push message's data and notification.
package com.google.firebase.messaging;

import java.util.Map;

/** A received push message. No push arrives here; the type exists for the app's service. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Public so messages can be built here; the real constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
