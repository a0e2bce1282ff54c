// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (shrunk names as the app calls
// them). No push service delivers to it; a message can be handed to a(d) directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * onMessageReceived.
     */
    public void a(d remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
