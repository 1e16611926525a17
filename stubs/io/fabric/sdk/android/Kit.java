// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK); the real SDK is not served to this build.
// Only a common type for the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
