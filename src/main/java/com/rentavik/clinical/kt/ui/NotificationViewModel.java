/*
 * Turns a server response into at most one pending notification, then publishes it as a snackbar
 * or a dialog to observers of two LiveData fields. handleEnvVars must run first: it reads the
 * env_var object, stores first_tab in Preferences and keeps the version_update payload in memory
 * if its _id is not older than the id stored under notificationid. dispatchNotification later
 * parses the kept JSON and, by its type, posts a NotificationSnack or a NotificationDialog. The
 * kept payload lives only in this instance, while ids and counts live in Preferences.
 */
package com.rentavik.clinical.kt.ui;

import androidx.lifecycle.MutableLiveData;

import com.rentavik.clinical.sync.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationViewModel {
    public static final Companion Companion = new Companion();
    private String notificationJson;
    private Long notificationId;
    private Integer notificationType;
    private final Preferences preference;
    public final MutableLiveData<NotificationDialog> dialogLiveData = new MutableLiveData<>();
    public final MutableLiveData<NotificationSnack> snackLiveData = new MutableLiveData<>();

    public static final class Companion {
        private Companion() {
        }
    }

    public NotificationViewModel(Preferences preferences) {
        this.preference = preferences;
    }

    public final void handleEnvVars(JSONObject response) throws JSONException {
        // A null response, or one without env_var, leaves both the held state and the preferences
        // untouched.
        if (response != null && response.has("env_var")) {
            JSONObject envVars = response.getJSONObject("env_var");
            if (envVars.has("first_tab")) {
                // optInt falls back to 0 when first_tab is present but not a number.
                this.preference.put("first_tab", Integer.valueOf(envVars.optInt("first_tab", 0)));
            }
            if (envVars.has("version_update")) {
                // The default of -1 lets any non-negative _id pass when no id is stored; e.g. with
                // 5 stored, _id 5 is kept without resetting the count, _id 6 is kept and resets
                // it, and _id 4 is ignored.
                long lastNotificationId = this.preference.getLong("notificationid", -1L);
                JSONObject versionUpdate = envVars.getJSONObject("version_update");
                long id = versionUpdate.getLong("_id");
                if (id >= lastNotificationId) {
                    this.notificationJson = versionUpdate.toString();
                    this.notificationId = Long.valueOf(versionUpdate.getLong("_id"));
                    this.notificationType = Integer.valueOf(versionUpdate.optInt("type", 0));
                    // A newer notification resets how often it has been shown
                    if (id > lastNotificationId) {
                        this.preference.put("notificationshowncount", Integer.valueOf(0));
                    }
                }
            }
        }
    }

    // Type 4 shows a snackbar; types 2 and 3 show a cancellable / non-cancellable dialog.
    public final void dispatchNotification() {
        // Nothing is posted until handleEnvVars has kept a payload, and because the held JSON is
        // never cleared here, calling this again posts the same notification again.
        if (this.notificationJson != null && this.notificationJson.length() != 0) {
            try {
                JSONObject json = new JSONObject(this.notificationJson);
                Integer type = this.notificationType;
                // A type-4 payload needs url and description; if either key is missing, getString
                // throws JSONException, which is caught below and nothing is posted.
                if (type != null && type.intValue() == 4) {
                    HashMap extras = new HashMap();
                    extras.put("snack_link", json.getString("url"));
                    NotificationRoute snackRoute = new NotificationRoute("tag_snackbar", (Map<String, Object>) extras);
                    MutableLiveData<NotificationSnack> snackData = this.snackLiveData;
                    String description = json.getString("description");
                    // setValue is LiveData's main-thread setter, so this method has to run on the
                    // main thread.
                    snackData.setValue(new NotificationSnack(description, snackRoute));
                } else if (type != null && type.intValue() == 2) {
                    // The route name "uri" with empty extras makes isUriRoute true while uri stays
                    // null.
                    NotificationRoute uriRoute = new NotificationRoute("uri", (Map<String, ? extends Object>) new HashMap());
                    // The preference is cleared before title and description are read, so it is
                    // cleared even when a missing key then stops the dialog from being posted.
                    this.preference.put("vesionnotificationjson", (Object) null);
                    MutableLiveData<NotificationDialog> dialogData = this.dialogLiveData;
                    String title = json.getString("title");
                    String description = json.getString("description");
                    dialogData.setValue(new NotificationDialog(title, description, uriRoute, true));
                } else if (type != null && type.intValue() == 3) {
                    NotificationRoute uriRoute = new NotificationRoute("uri", (Map<String, ? extends Object>) new HashMap());
                    this.preference.put("vesionnotificationjson", (Object) null);
                    MutableLiveData<NotificationDialog> dialogData = this.dialogLiveData;
                    String title = json.getString("title");
                    String description = json.getString("description");
                    dialogData.setValue(new NotificationDialog(title, description, uriRoute, false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
