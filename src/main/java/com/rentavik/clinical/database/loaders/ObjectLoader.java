package com.rentavik.clinical.database.loaders;

import android.content.Context;

import com.rentavik.clinical.loader.ResultBase;

/**
 *
 * @param <T> loader result type
 */
public abstract class ObjectLoader<T extends ResultBase> implements androidx.loader.app.LoaderManager.LoaderCallbacks<T> {

    /**
     * Not final, unlike b(), so a subclass can reshape the data before onLoadedData; ModeLoader
     * does so.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<T> loader, T data) {
        onLoadedData(data);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader<T> loader) {
        // onLoadedData must accept null.
        onLoadedData(null);
    }

    public abstract void onLoadedData(T data);

    public abstract Context getContext();

}
