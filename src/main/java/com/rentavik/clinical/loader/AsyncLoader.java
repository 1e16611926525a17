package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: loads in the background, keeps the last result, reloads when a
 * registered content observer reports a change, and releases a replaced or reset result through
 * {@link ResultBase#clear()}.
 * <p>
 * Subclasses implement {@link #load()} (or {@link #loadSnapshot()}) and, to follow content
 * changes, register the given observer on their URIs in {@link #registerObserver}.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

    protected final Context context;
    private T result;
    private ContentObserver observer;

    public AsyncLoader(Context context) {
        super(context);
        this.context = context;
    }

    /** Builds the result on the loader's background thread. */
    public Object load() {
        return loadSnapshot();
    }

    /** Alternative name for {@link #load()} used by observer-driven loaders. */
    public Object loadSnapshot() {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither load() nor loadSnapshot()");
    }

    /** Registers the observer that reloads this loader; loaders that observe nothing keep this. */
    protected void registerObserver(ContentObserver observer) {
    }

    protected void unregisterObserver(ContentObserver observer) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadInBackground() {
        return (T) load();
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            release(data);
            return;
        }
        T old = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            release(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            registerObserver(observer);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        release(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            unregisterObserver(observer);
            observer = null;
        }
        if (result != null) {
            release(result);
            result = null;
        }
    }

    private static void release(Object data) {
        if (data instanceof ResultBase) {
            ((ResultBase) data).clear();
        }
    }
}
