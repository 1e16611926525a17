// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config
// SDK); the real SDK is not served to this build. It fetches {"entries": {...}} from the backend
// stand-in's remote_config path (on the server the app's ServerConfig names), at most once per
// minimum fetch interval (the last fetch time and the activated values are kept in the app's
// shared preferences, as the SDK keeps them on the device), and activates the values at once;
// fetched values win over the in-app defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.server.config.ServerConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE_PATTERN =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        for (Map.Entry<String, ?> saved : activated().getAll().entrySet())
            active.put(saved.getKey(), String.valueOf(saved.getValue()));
    }

    private android.content.SharedPreferences activated() {
        return context.getSharedPreferences("frc_activated", Context.MODE_PRIVATE);
    }

    /** Uses the context of the default FirebaseApp, so FirebaseApp.initializeApp must run first. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Inside the minimum fetch interval since the last fetch, completes with false and no request;
     * otherwise fetches the entries on a background thread, activates them and completes with true
     * (or fails with the I/O error).
     */
    public Task<Boolean> fetchAndActivate() {
        long interval = settings == null ? 43200L : settings.getMinimumFetchIntervalInSeconds();
        android.content.SharedPreferences prefs = context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE);
        if (System.currentTimeMillis() - prefs.getLong("last_fetch_millis", 0L) < interval * 1000L)
            return Tasks.forResult(Boolean.FALSE);
        return Tasks.call(command -> new Thread(command, "remote-config-fetch").start(), () -> {
            ServerConfig server = ServerConfig.current;
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getScheme() + "://"
                    + server.getAuthority() + "/remote_config").openConnection();
            try (InputStream in = connection.getInputStream()) {
                JSONObject entries = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("entries");
                synchronized (this) {
                    active.clear();
                    for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        active.put(key, entries.getString(key));
                    }
                    android.content.SharedPreferences.Editor saved = activated().edit().clear();
                    for (Map.Entry<String, String> entry : active.entrySet()) saved.putString(entry.getKey(), entry.getValue());
                    saved.apply();
                }
            }
            prefs.edit().putLong("last_fetch_millis", System.currentTimeMillis()).apply();
            return Boolean.TRUE;
        });
    }

    /** The minimum fetch interval applies to the fetches that follow. */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with those of an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = DefaultsXmlParser.getDefaultsFromXml(context, resourceId);
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    /**
     * Values matching 1, true, t, yes, y or on (any case) are true; a missing key or any other
     * value is false. Fetched values win over the defaults.
     */
    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null && TRUE_PATTERN.matcher(value).matches();
    }
}
