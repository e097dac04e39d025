// Stands in for Firebase's instance ID service, which hands out the push-messaging token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** No token has been issued here, so the answer is null, as the service's is until it has one. */
    public String getToken() {
        return null;
    }
}
