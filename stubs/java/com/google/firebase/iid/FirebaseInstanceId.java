// Stand-in for Firebase's FirebaseInstanceId (not served): the push token is generated on this
// device once per process (an instance id, ':' and a random part, as Firebase's look) and handed
// back through the served play-services-tasks Task.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        // A new token is made at each process start, whereas Firebase keeps one token across
        // launches.
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] rest = new byte[105];
        random.nextBytes(id);
        random.nextBytes(rest);
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        token = Base64.encodeToString(id, flags) + ":APA91b" + Base64.encodeToString(rest, flags);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
