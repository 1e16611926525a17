/*
 * Subclass of Glide's RequestBuilder whose option and load methods all delegate to the superclass
 * and cast the result back to RoundsRequestBuilder, so a chain of calls keeps this type. Instances
 * come from RoundsRequestManager.as through the package-private constructor. Each cast assumes the
 * superclass returns this builder or a copy of it; anything else would throw ClassCastException.
 * Overrides declared to return RequestBuilder or BaseRequestOptions still return a
 * RoundsRequestBuilder at runtime, but callers must cast the result to reach the typed methods.
 */
package com.rentavik.clinical.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * The superclass is used raw, so TranscodeType is never checked against what the builder loads,
 * and every cast here is unchecked.
 */
public final class RoundsRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    RoundsRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final RoundsRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RoundsRequestBuilder) super.diskCacheStrategy(strategy);
    }

    /**
     * placeholder(int) keeps the base return type, so this name gives callers the same call with
     * the typed result.
     */
    public final RoundsRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        return (RoundsRequestBuilder) super.placeholder(resourceId);
    }

    public final RoundsRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (RoundsRequestBuilder) super.placeholder(drawable);
    }

    public final RoundsRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (RoundsRequestBuilder) super.error(drawable);
    }

    public final RoundsRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (RoundsRequestBuilder) super.fallback(drawable);
    }

    /**
     * Private helper that apply forwards to. It calls super.apply rather than this.apply, which
     * keeps the override from calling itself.
     */
    private RoundsRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> other) {
        return (RoundsRequestBuilder) super.apply(other);
    }

    public final RoundsRequestBuilder<TranscodeType> listener(RequestListener requestListener) {
        return (RoundsRequestBuilder) super.listener(requestListener);
    }

    /**
     * Each load overload only sets the model through the superclass and returns the same typed
     * builder.
     */
    @Override
    public final RoundsRequestBuilder<TranscodeType> load(Uri uri) {
        return (RoundsRequestBuilder) super.load(uri);
    }

    @Override
    public final BaseRequestOptions placeholder(int resourceId) {
        // Forwards to placeholderRes, which reaches super.placeholder; calling
        // this.placeholder(int) here would recurse.
        return this.placeholderRes(resourceId);
    }

    // Bridge method (javac emits it for the covariant placeholder(Drawable) above):
    // public final BaseRequestOptions placeholder(Drawable drawable) {
    //     return this.placeholder(drawable);
    // }

    // Bridge method (javac emits it for the covariant error(Drawable) above):
    // public final BaseRequestOptions error(Drawable drawable) {
    //     return this.error(drawable);
    // }

    @Override
    public final RequestBuilder apply(BaseRequestOptions other) {
        return this.applyRequestOptions(other);
    }

    // Bridge method (javac emits it for apply(BaseRequestOptions) above):
    // public final BaseRequestOptions apply(BaseRequestOptions other) {
    //     return this.applyRequestOptions(other);
    // }

    // Bridge method (javac emits it for the covariant listener(RequestListener) above):
    // public final RequestBuilder listener(RequestListener requestListener) {
    //     return this.listener(requestListener);
    // }

    @Override
    public final RequestBuilder clone() {
        // The copy has the same runtime class as this builder, so the cast holds.
        return (RoundsRequestBuilder) super.clone();
    }

    @Override
    public final RequestBuilder load(Integer integer) {
        return (RoundsRequestBuilder) super.load(integer);
    }

    @Override
    public final RequestBuilder load(String s) {
        return (RoundsRequestBuilder) super.load(s);
    }

    @Override
    public final RequestBuilder load(Object object) {
        return (RoundsRequestBuilder) super.load(object);
    }

    @Override
    public final RequestBuilder addListener(RequestListener requestListener) {
        return (RoundsRequestBuilder) super.addListener(requestListener);
    }

    /**
     * From here on, each option override is declared with a base type but returns this builder's
     * type, which the cast checks at runtime.
     */
    @Override
    public final BaseRequestOptions transform(Transformation value) {
        return (RoundsRequestBuilder) super.transform(value);
    }

    @Override
    public final BaseRequestOptions optionalCenterInside() {
        return (RoundsRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final BaseRequestOptions optionalFitCenter() {
        return (RoundsRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public final BaseRequestOptions optionalCenterCrop() {
        return (RoundsRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return (RoundsRequestBuilder) super.downsample(strategy);
    }

    @Override
    public final BaseRequestOptions decode(Class cls) {
        return (RoundsRequestBuilder) super.decode(cls);
    }

    @Override
    public final BaseRequestOptions set(Option option, Object value) {
        return (RoundsRequestBuilder) super.set(option, value);
    }

    // Bridge method (javac emits it for the covariant clone() above):
    // public final BaseRequestOptions clone() {
    //     return (RoundsRequestBuilder) super.clone();
    // }

    @Override
    public final BaseRequestOptions signature(Key value) {
        return (RoundsRequestBuilder) super.signature(value);
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (RoundsRequestBuilder) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions skipMemoryCache(boolean flag) {
        return (RoundsRequestBuilder) super.skipMemoryCache(flag);
    }

    @Override
    public final RoundsRequestBuilder<TranscodeType> error(int value) {
        return (RoundsRequestBuilder) super.error(value);
    }

    @Override
    public final BaseRequestOptions priority(Priority priority) {
        return (RoundsRequestBuilder) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (RoundsRequestBuilder) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public final BaseRequestOptions sizeMultiplier(float value) {
        return (RoundsRequestBuilder) super.sizeMultiplier(value);
    }

    // Bridge method (javac emits it for the covariant clone() above):
    // public final Object clone() throws CloneNotSupportedException {
    //     return (RoundsRequestBuilder) super.clone();
    // }
}
