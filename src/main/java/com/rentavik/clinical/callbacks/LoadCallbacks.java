package com.rentavik.clinical.callbacks;

/**
 * Asks the host for the next question and reports whether a load succeeded or failed.
 */
public interface LoadCallbacks {

    void showNextQuestion();

    void onSuccess();

    void onError();

}
