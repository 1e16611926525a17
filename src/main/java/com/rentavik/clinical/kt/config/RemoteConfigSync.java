package com.rentavik.clinical.kt.config;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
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
        ConfigFetchHandler fetchHandler = config.g;
        // Uses ConfigFetchHandler.a when no interval has been stored.
        long storedInterval = fetchHandler.e.c.getLong("minimum_fetch_interval_in_seconds", ConfigFetchHandler.a);
        // Developer mode fetches without a minimum interval.
        long minimumInterval = fetchHandler.e.c.getBoolean("is_developer_mode_enabled", false) ? 0L : storedInterval;
        // The fetch runs asynchronously, so this method returns before any listener below fires.
        fetchHandler.d.b().b(fetchHandler.c, task -> ConfigFetchHandler.access$1300(fetchHandler, minimumInterval, task))
                .a(com.google.firebase.remoteconfig.f_2.a()).a(config.c, new com.google.firebase.remoteconfig.d_2(config))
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
        ConfigGetParameterHandler handler = remoteConfig.h;
        // The active fetched value wins. A value matching pattern b reads as true, and a value
        // matching c reads as false.
        String activeValue = ConfigGetParameterHandler.a(handler.d, key);
        if (activeValue != null) {
            if (ConfigGetParameterHandler.b.matcher(activeValue).matches()) {
                return true;
            }
            if (ConfigGetParameterHandler.c.matcher(activeValue).matches()) {
                return false;
            }
        }
        // Defaults are read only when the active value is absent or matches neither pattern.
        String defaultValue = ConfigGetParameterHandler.a(handler.e, key);
        if (defaultValue != null) {
            if (ConfigGetParameterHandler.b.matcher(defaultValue).matches()) {
                return true;
            }
            if (ConfigGetParameterHandler.c.matcher(defaultValue).matches()) {
                return false;
            }
        }
        // Neither source gives a boolean, so the key is passed to ConfigGetParameterHandler.a and
        // the result is false.
        ConfigGetParameterHandler.a(key, "Boolean");
        return false;
    }
}
