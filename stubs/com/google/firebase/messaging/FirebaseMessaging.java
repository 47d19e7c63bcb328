/*
 * Stand-in for Firebase Cloud Messaging's client, a push server's that no registry serves in a
 * form Maven can use. The registration token is made once for this app instance and stays the same.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private String mToken;

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return new Task<String>(mToken, null);
    }
}
