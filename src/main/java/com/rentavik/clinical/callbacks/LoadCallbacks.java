package com.rentavik.clinical.callbacks;

/**
 * Reports when a load starts and whether it succeeded or failed.
 */
public interface LoadCallbacks {

    void onStart();

    void onSuccess();

    void onError();

}
