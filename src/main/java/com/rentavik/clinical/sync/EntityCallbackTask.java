/*
 * Main-thread Runnable that hands a finished ApiResponse to its callback, and does nothing when
 * the callback is null.
 */
package com.rentavik.clinical.sync;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.ApiResponse;

final class EntityCallbackTask implements Runnable {
    /**
     * Raw type, so one task class serves every ResultCallback<T> the gateway passes; the response
     * goes to onResult without a type check.
     */
    final ResultCallback callback;
    final AsyncClinicalGateway gateway;
    final ApiResponse response;

    EntityCallbackTask(AsyncClinicalGateway asyncClinicalGateway, ResultCallback resultCallback, ApiResponse apiResponse) {
        this.gateway = asyncClinicalGateway;
        this.callback = resultCallback;
        this.response = apiResponse;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.callback != null) {
            this.callback.onResult(this.response);
        }
    }
}
