/*
 * Stand-in for Firebase's instance id, which can't be had here: the push token is made once and
 * then kept. Prints one line of what it was asked.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token = null;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        System.out.println("Firebase getInstanceId " + token);
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
