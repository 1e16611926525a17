/*
 * Contract for fetching remote settings and then reading boolean flags by key; its Companion
 * singleton holds no state.
 */
package com.rentavik.clinical.kt.config;

/**
 * @see RemoteConfigSync
 */
public interface ConfigSync {
    Companion COMPANION = Companion.INSTANCE;

    void fetch();

    boolean getBoolean(String key);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
