/*
 * Generic callback that hands one result of type T to its receiver.
 */
package com.rentavik.clinical.callbacks;

public interface ResultCallback<T> {

    void onResult(T object);

}
