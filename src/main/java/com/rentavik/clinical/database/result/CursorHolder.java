package com.rentavik.clinical.database.result;

import android.database.Cursor;

import com.rentavik.clinical.loader.ResultBase;

/**
 * Loader result carrying a cursor; clearing it closes the cursor.
 */
public final class CursorHolder extends ResultBase {

    public Cursor cursor;

    @Override
    public final void clear() {
        // Closes the cursor but keeps the reference, so the cursor must not be used after clear().
        if (cursor != null) {
            cursor.close();
        }
    }

}
