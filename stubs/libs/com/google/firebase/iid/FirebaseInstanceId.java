// Stand-in for Firebase's FirebaseInstanceId (shrunk names as the app calls them). There is no push
// service here: the token is a random id made on this device the first time it is asked for.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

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
    public synchronized String d() {
        if (token == null) {
            token = java.util.UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
