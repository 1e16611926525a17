package com.rentavik.clinical.config;

/**
 * Build-wide switches. debugMode turns on the app's own debug logging (AppLogger, DebugLog); it is
 * off unless the JVM/system property "app.debug" is set to true when the app starts.
 */
public final class AppConfig {

    public static final boolean debugMode = Boolean.getBoolean("app.debug");

    private AppConfig() {
    }
}
