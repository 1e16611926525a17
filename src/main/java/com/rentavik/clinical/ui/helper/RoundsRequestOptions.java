package com.rentavik.clinical.ui.helper;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class RoundsRequestOptions extends RequestOptions implements Cloneable {
    public final RoundsRequestOptions applyOptions(BaseRequestOptions<?> other) {
        return (RoundsRequestOptions) super.b(other);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (RoundsRequestOptions) super.b();
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions other) {
        return this.applyOptions(other);
    }
}
