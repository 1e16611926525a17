/*
 * Adapts a ResultCallback to a Kotlin function, casting each result to CommentListResponse and
 * passing it to the wrapped Function1.
 */
package com.rentavik.clinical.kt.topics;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.response.CommentListResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TopicCallback<T> implements ResultCallback {

    final Function1 callback;

    public TopicCallback(Function1 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        // A result of any other type throws ClassCastException, and a null result throws at the
        // null check before the callback runs.
        CommentListResponse response = (CommentListResponse) result;
        Function1 target = this.callback;
        Intrinsics.checkExpressionValueIsNotNull(response, "it");
        target.invoke(response);
    }
}
