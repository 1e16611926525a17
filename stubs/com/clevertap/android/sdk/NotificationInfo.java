// Stand-in for com.clevertap.android.sdk.NotificationInfo (CleverTap Android SDK); the real SDK
// is not served to this build. Callers only receive it.
package com.clevertap.android.sdk;

public final class NotificationInfo {

    NotificationInfo() {
    }
}
