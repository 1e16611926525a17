/*
 * Logs one Firebase Analytics event named by nodeLabel, with category, action and label as
 * parameters. Before logging, it re-sets the user properties from the current session and stored
 * preferences, so every event carries the latest topic, profession, speciality and first tab.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.sync.ContentProviderPreferences;

public final class AnalyticsTracker {

  public static void trackEvent(Context context, String category, String actionLabel, String nodeLabel) {
    String profession;
    UserSessionManager currentSession = DailyRoundApplication.getInstance().getCurrentSession();
    // Only the first topic is reported, or an empty string when the list is empty. The list itself
    // must not be null.
    String topic = currentSession.topics.size() > 0 ? currentSession.topics.get(0) : "";
    profession = currentSession.getUserTypeLabel();
    // Falls back to 0 when no first tab has been stored.
    int firstTabId = ContentProviderPreferences.getInstance(context).getInt("first_tab", 0);
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    Bundle params = new Bundle();
    params.putString("category", category);
    params.putString("action", actionLabel);
    params.putString("label", nodeLabel);

    analytics.setUserProperty("topic", topic);
    analytics.setUserProperty("profession", profession);
    analytics.setUserProperty("speciality", currentSession.getDesignation());
    analytics.setUserProperty("app", "paediatricrounds");
    analytics.setUserProperty("first_tab", String.valueOf(firstTabId));

    // nodeLabel is both the event name and the "label" parameter.
    analytics.logEvent(nodeLabel, params);
  }
}
