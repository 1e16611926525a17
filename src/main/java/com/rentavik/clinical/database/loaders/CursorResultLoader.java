package com.rentavik.clinical.database.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 *
 * @param <T> cursor type
 */
public abstract class CursorResultLoader<T extends Cursor> implements androidx.h.a.a_2.a_3 {

    /**
     * data must be a Cursor; any other result type fails the cast.
     */
    @Override
    public final void a(androidx.h.b.c_2 loader, Object data) {
        onCursorLoaded((Cursor) data);
    }

    /**
     * b() always passes null, so subclasses must accept a null cursor.
     */
    @Override
    public final void b() {
        onCursorLoaded(null);
    }

    public abstract void onCursorLoaded(Cursor cursor);

    public abstract Context getContext();

}
