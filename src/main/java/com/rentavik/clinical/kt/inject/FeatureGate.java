/*
 * Exposes a single on/off check through isEnabled().
 */
package com.rentavik.clinical.kt.inject;

public interface FeatureGate {
    boolean isEnabled();
}
