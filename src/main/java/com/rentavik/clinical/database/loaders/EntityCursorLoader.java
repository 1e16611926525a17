package com.rentavik.clinical.database.loaders;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.database.result.CursorHolder;

/**
 *
 * @param <T> cursor holder type
 */
public abstract class EntityCursorLoader<T extends CursorHolder> implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * Unwraps the holder. A null holder throws here, and a holder whose cursor is null passes null
     * on.
     */
    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        onCursorLoaded(((CursorHolder) data).cursor);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // onCursorLoaded must accept null.
        onCursorLoaded(null);
    }

    public abstract void onCursorLoaded(Cursor cursor);

    public abstract Context getContext();

}
