/*
 * Key-value settings contract whose typed getters take a fallback default; hasFlag tests flag bits
 * and TAG holds the interface's simple name.
 */
package com.rentavik.clinical.sync;

public interface Preferences {

    void put(String key, Object value);

    void remove(String key);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    String TAG = Preferences.class.getSimpleName();

    boolean hasFlag(int flag);
}
