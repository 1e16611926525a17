/*
 * Removes every key from the MEDENGAGELOG SharedPreferences file when clear() is called.
 */
package com.rentavik.clinical.sync;

import android.content.Context;

public final class SharedPrefsLogCleaner implements LogCleaner {
    private Context context;

    public SharedPrefsLogCleaner(Context context) {
        this.context = context;
    }

    @Override // com.rentavik.clinical.sync.LogCleaner
    public final void clear() {
        // Mode 0 is MODE_PRIVATE, and commit() writes synchronously on the calling thread.
        this.context.getSharedPreferences("MEDENGAGELOG", 0).edit().clear().commit();
    }
}
