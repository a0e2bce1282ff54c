// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (shrunk names as the app calls them).
// There is no push service here: topic subscriptions are only remembered.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * subscribeToTopic.
     */
    public void a(String topic) {
        topics.add(topic);
    }
}
