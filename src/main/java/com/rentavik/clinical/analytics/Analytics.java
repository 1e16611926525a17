/*
 * Sends analytics events to a tracker, to Firebase and to CleverTap. The instance methods work as
 * a builder: setScreen or setScreenName and setAction or setActionName store their part and return
 * this, and setEvent or setEventName stores the event and sends all three at once. The screen and
 * action stay set between events, so later events reuse them until they are replaced. Static
 * helpers log screen views and sponsor views and clicks straight to Firebase, and trackSignup
 * pushes the signed-in user's profile to CleverTap.
 */
package com.rentavik.clinical.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.util.AnalyticsTracker;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;

import java.util.HashMap;

public final class Analytics {
    /**
     * Shared static instance returned by getInstance; as a static field, it is null until some
     * code assigns it.
     */
    public static Analytics instance;
    public Context context;
    public ScreenName screen;
    public ActionName action;
    private EventName event;

    public Analytics(Context context) {
        this.context = context;
    }

    public static Analytics getInstance() {
        return instance;
    }

    public final Analytics setScreen(ScreenName screenName) {
        this.screen = screenName;
        return this;
    }

    public final Analytics setScreenName(String string2) {
        this.screen = new ScreenName(string2);
        return this;
    }

    public final Analytics setAction(ActionName actionName) {
        this.action = actionName;
        return this;
    }

    public final Analytics setActionName(String string2) {
        this.action = new ActionName(string2);
        return this;
    }

    public final void setEvent(EventName eventName) {
        // Sending happens here, so the screen and action must be set before this call.
        this.event = eventName;
        this.send();
    }

    public final void setEventName(String string2) {
        this.event = new EventName(string2);
        this.send();
    }

    public static void trackScreenView(Activity activity, String string2) {
        // Passing null as the class override leaves Firebase to use the activity's own class name.
        FirebaseAnalytics.getInstance(DailyRoundApplication.getInstance()).setCurrentScreen(activity, string2, null);
    }

    private void send() {
        try {
            // If the screen, action or event is null, the toString call throws, and the catch
            // prints the stack trace instead of sending, so nothing is tracked for that call.
            AnalyticsTracker.trackEvent(DailyRoundApplication.getInstance(), this.action.toString(), this.screen.toString(), this.event.toString());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void trackSponsorView(String string2) {
        Bundle bundle = new Bundle();
        bundle.putString("content_id", string2);
        // A view always reports source 0, while a click carries the source the caller passes in.
        bundle.putInt("source", 0);
        FirebaseAnalytics.getInstance(DailyRoundApplication.getInstance()).logEvent("sponsor_view", bundle);
        AppLogger.errorTagged("sponsor_view", "contentId: " + string2);
    }

    public static void trackSponsorClick(String string2, int n) {
        Bundle bundle = new Bundle();
        bundle.putString("content_id", string2);
        bundle.putInt("source", n);
        FirebaseAnalytics.getInstance(DailyRoundApplication.getInstance()).logEvent("sponsor_click", bundle);
        AppLogger.errorTagged("sponsor_click", "contentId: " + string2);
    }

    public final void trackSignup(String string2) {
        UserProfile userProfile = AppUtils.getInstance().getUserInfo();
        if (userProfile != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Name is the username and headline joined by one space, and Identity is the user id.
            hashMap.put("Name", userProfile.username + " " + userProfile.headline);
            hashMap.put("Identity", userProfile.userId);
            if (userProfile.designation != null && userProfile.designation.length() > 0) {
                hashMap.put("Speciality", userProfile.designation);
            }
            if (userProfile.userTypeCode != null && userProfile.userTypeCode.length() > 0) {
                hashMap.put("Profession", userProfile.userTypeCode);
            }
            // The guard tests the first topic name, but the value stored under "Topic" comes from
            // getTopicNames().
            if (AppUtils.getInstance().getFirstTopicName() != null && AppUtils.getInstance().getFirstTopicName().length() > 0) {
                hashMap.put("Topic", AppUtils.getInstance().getTopicNames());
            }
            if (userProfile.getPrimaryContact().countryCode != null && userProfile.getPrimaryContact().nationalNumber != null) {
                // E.g. a country code of 91 and a national number of 12345 give "+9112345".
                hashMap.put("Phone", "+" + userProfile.getPrimaryContact().countryCode + userProfile.getPrimaryContact().nationalNumber);
            }
            if (string2 != null && string2.length() > 0) {
                hashMap.put("Email", string2);
            }
            // onUserLogin sends the map as the user's profile, and the same map then goes out
            // again as a "profile" event.
            CleverTapAPI.getDefaultInstance(this.context).onUserLogin(hashMap);
            CleverTapAPI.getDefaultInstance(this.context).pushEvent("profile", hashMap);
        } else {
            // With no stored user, the email is logged and a non-fatal exception is recorded, and
            // no CleverTap call is made.
            Crashlytics.log("Email=" + string2);
            Crashlytics.logException(new Exception("Empty user in signup"));
        }
    }
}
