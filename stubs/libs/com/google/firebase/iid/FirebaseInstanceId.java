// Stand-in for Firebase's FirebaseInstanceId (shrunk names as the app calls them). Without a push
// service there is no token, so d() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /**
     * getInstance.
     */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * getToken.
     */
    public String d() {
        return null;
    }
}
