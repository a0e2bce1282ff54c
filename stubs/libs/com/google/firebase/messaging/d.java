// Stand-in for Firebase Cloud Messaging's RemoteMessage (shrunk names as the app calls them).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class d {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public d(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = notification;
    }

    /**
     * getFrom.
     */
    public String a() {
        return from;
    }

    /**
     * getData.
     */
    public Map<String, String> b() {
        return data;
    }

    /**
     * getNotification.
     */
    public Notification c() {
        return notification;
    }

    /**
     * RemoteMessage.Notification.
     */
    public static class Notification {
        /**
         * This stub keeps only a title and body; the library's Notification also carries icon,
         * sound, tag, click action and more.
         */
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /**
         * getTitle.
         */
        public String a() {
            return title;
        }

        /**
         * getBody.
         */
        public String b() {
            return body;
        }
    }
}
