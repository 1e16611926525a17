/*
 * RequestOptions subclass whose apply, applyOptions and clone return this subtype;
 * RoundsRequestManager wraps plain options in it.
 */
package com.rentavik.clinical.ui.helper;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class RoundsRequestOptions extends RequestOptions implements Cloneable {
    public final RoundsRequestOptions applyOptions(BaseRequestOptions<?> other) {
        return (RoundsRequestOptions) super.apply(other);
    }

    @Override
    public final RoundsRequestOptions clone() {
        return (RoundsRequestOptions) super.clone();
    }

    @Override
    public final RequestOptions apply(BaseRequestOptions other) {
        // Forwards to applyOptions, which calls super.apply, so this override does not recurse.
        return this.applyOptions(other);
    }
}
