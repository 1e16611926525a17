/*
 * Abstraction with one operation, clear(), implemented by SharedPrefsLogCleaner.
 */
package com.rentavik.clinical.sync;

public interface LogCleaner {
    void clear();
}
