// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID SDK); the real
// SDK is not served to this build. The token is a random id generated on this device on first
// use and kept in the app's private preferences, so it stays the same across restarts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "local_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;
    private String token;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Uses the context of the default FirebaseApp, so FirebaseApp.initializeApp must run first. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** Completes at once with the local token. */
    public Task<InstanceIdResult> getInstanceId() {
        final String value = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        });
    }

    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }
}
