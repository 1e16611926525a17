/*
 * Main-thread Runnable that passes an arbitrary value to its callback, skipping the call when the
 * callback is null; the gateway uses it for the location sync request.
 */
package com.rentavik.clinical.sync;

import com.rentavik.clinical.callbacks.ResultCallback;

final class ObjectCallbackTask implements Runnable {
    final ResultCallback callback;
    final AsyncClinicalGateway gateway;
    final Object value;

    ObjectCallbackTask(AsyncClinicalGateway asyncClinicalGateway, ResultCallback resultCallback, Object obj) {
        this.gateway = asyncClinicalGateway;
        this.callback = resultCallback;
        this.value = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.callback != null) {
            this.callback.onResult(this.value);
        }
    }
}
