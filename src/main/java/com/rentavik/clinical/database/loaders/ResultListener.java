package com.rentavik.clinical.database.loaders;

/**
 * Single-method callback that hands one result back to the caller.
 */
public interface ResultListener<T> {
    void onResult(T object);
}
