// Stand-in for Firebase's FirebaseInstanceIdService (shrunk names as the app calls them). No push
// service refreshes a token here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * onTokenRefresh.
     */
    public void a() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
