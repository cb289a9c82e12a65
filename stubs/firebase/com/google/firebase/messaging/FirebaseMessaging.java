// Stand-in for Firebase Cloud Messaging, which needs a Firebase project and Google's servers: the
// token is a random id made once per process, as a device keeps its token until it changes.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Already complete here; Firebase fetches the token asynchronously.
        return new Task<>(TOKEN);
    }
}
