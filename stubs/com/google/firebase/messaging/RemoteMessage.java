// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging SDK); the
// real SDK is not served to this build. It carries the message's data payload as strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /** Every key of the bundle whose value is not null becomes a data entry, as a string. */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                data.put(key, String.valueOf(value));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
