// Stand-in for com.clevertap.android.sdk.ActivityLifecycleCallback (CleverTap Android SDK); the
// real SDK is not served to this build. Registering does nothing.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {

    public static synchronized void register(Application application) {
    }
}
