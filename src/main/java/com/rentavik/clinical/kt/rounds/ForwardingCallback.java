/*
 * Adapts a ResultCallback to a Kotlin function: each result is cast to ProfileUpdateRequest,
 * checked for null and passed to the wrapped Function1.
 */
package com.rentavik.clinical.kt.rounds;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ForwardingCallback<T> implements ResultCallback {

    final Function1 callback;

    public ForwardingCallback(Function1 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        // A result of any other type throws ClassCastException, and a null result throws at the
        // null check before the callback runs.
        ProfileUpdateRequest request = (ProfileUpdateRequest) result;
        Function1 target = this.callback;
        Intrinsics.checkExpressionValueIsNotNull(request, "it");
        target.invoke(request);
    }
}
