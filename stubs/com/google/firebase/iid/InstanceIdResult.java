// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID SDK); the real SDK
// is not served to this build.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
