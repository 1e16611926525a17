// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK for Fabric); the real SDK is
// not served to this build. Nothing is recorded or reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }
}
