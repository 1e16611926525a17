package com.rentavik.clinical.database.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 *
 * @param <T> cursor type
 */
public abstract class CursorResultLoader<T extends Cursor> implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * data must be a Cursor; any other result type fails the cast.
     */
    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        onCursorLoaded((Cursor) data);
    }

    /**
     * b() always passes null, so subclasses must accept a null cursor.
     */
    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        onCursorLoaded(null);
    }

    public abstract void onCursorLoaded(Cursor cursor);

    public abstract Context getContext();

}
