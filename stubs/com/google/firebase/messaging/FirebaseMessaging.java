// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. The real one needs a FirebaseApp set up
// with the product's own project keys, which no file here holds, and its token comes from Google's
// servers. Here the messaging service is unavailable: getToken() fails as the real one does then,
// with IOException "SERVICE_NOT_AVAILABLE".
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Works here without an initialized FirebaseApp, unlike Firebase's, which throws
     * IllegalStateException then.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
