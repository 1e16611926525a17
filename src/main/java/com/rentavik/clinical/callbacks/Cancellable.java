/*
 * Single-method contract for anything whose pending work can be cancelled.
 */
package com.rentavik.clinical.callbacks;

public interface Cancellable {

    void cancel();

}
