package com.rentavik.clinical.kt.config;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rentavik.clinical.sync.Preferences;

/**
 * Fetches and reads {@link FirebaseRemoteConfig} values.
 */
public final class RemoteConfigSync implements ConfigSync {
    private final FirebaseRemoteConfig remoteConfig;
    private final Preferences preferences;

    public RemoteConfigSync(FirebaseRemoteConfig remoteConfig, Preferences preferences) {
        this.remoteConfig = remoteConfig;
        this.preferences = preferences;
    }

    public static final Preferences getPreferences(RemoteConfigSync sync) {
        return sync.preferences;
    }

    @Override
    public final void fetch() {
        FirebaseRemoteConfig config = remoteConfig;
        // Fetches with the configured minimum interval and activates the fetched values. The fetch
        // runs asynchronously, so this method returns before any listener below fires.
        config.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public final void onComplete(Task<Boolean> task) {
                        // Runs when the task finishes, whether it succeeded or failed; 43200
                        // seconds is 12 hours.
                        getPreferences(RemoteConfigSync.this).put("minimum_sync_interval", Long.valueOf(43200L));
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public final void onCanceled() {
                        // A cancelled fetch stores an interval of 0.
                        getPreferences(RemoteConfigSync.this).put("minimum_sync_interval", Long.valueOf(0L));
                    }
                });
    }

    @Override
    public final boolean getBoolean(String key) {
        // The active fetched value wins over the defaults; values that are neither true-like nor
        // false-like, and missing keys, read as false.
        return remoteConfig.getBoolean(key);
    }
}
