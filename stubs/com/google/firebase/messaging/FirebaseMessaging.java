/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): getToken answers
   at once with this installation's registration token, made once per process (there is no FCM server here). */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private final String token = UUID.randomUUID().toString().replace("-", "") + ":APA91b"
            + UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        Log.i("FirebaseMessaging", "getToken -> " + token);
        return Tasks.forResult(token);
    }
}
