package com.rentavik.clinical.sync;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model.ApiResult;

/**
 * Delivers the ApiResult returned by a request-sending call. The request object is not
 * involved.
 */
final class RecordCallbackTask implements Runnable {
    final ResultCallback callback;
    final AsyncClinicalGateway gateway;
    final ApiResult result;

    RecordCallbackTask(AsyncClinicalGateway asyncClinicalGateway, ResultCallback resultCallback, ApiResult requestResult) {
        this.gateway = asyncClinicalGateway;
        this.callback = resultCallback;
        this.result = requestResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A null callback makes this a no-op.
        if (this.callback != null) {
            this.callback.onResult(this.result);
        }
    }
}
