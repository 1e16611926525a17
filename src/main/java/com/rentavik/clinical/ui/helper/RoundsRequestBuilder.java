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

public final class RoundsRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    RoundsRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final RoundsRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RoundsRequestBuilder) super.diskCacheStrategy(strategy);
    }

    public final RoundsRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        return (RoundsRequestBuilder) super.a(resourceId);
    }

    public final RoundsRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (RoundsRequestBuilder) super.a(drawable);
    }

    public final RoundsRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (RoundsRequestBuilder) super.b(drawable);
    }

    private RoundsRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> other) {
        return (RoundsRequestBuilder) super.a(other);
    }

    public final RoundsRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (RoundsRequestBuilder) super.a(requestListener);
    }

    @Override
    public final RoundsRequestBuilder<TranscodeType> load(Uri uri) {
        return (RoundsRequestBuilder) super.load(uri);
    }

    @Override
    public final BaseRequestOptions a(int resourceId) {
        return this.placeholderRes(resourceId);
    }

    @Override
    public final BaseRequestOptions a(Drawable drawable) {
        return this.placeholder(drawable);
    }

    @Override
    public final BaseRequestOptions b(Drawable drawable) {
        return this.error(drawable);
    }

    @Override
    public final RequestBuilder a(BaseRequestOptions other) {
        return this.applyRequestOptions(other);
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions other) {
        return this.applyRequestOptions(other);
    }

    @Override
    public final RequestBuilder a(RequestListener requestListener) {
        return this.addListener(requestListener);
    }

    @Override
    public final RequestBuilder a() {
        return (RoundsRequestBuilder) super.a();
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
    public final RequestBuilder b(RequestListener requestListener) {
        return (RoundsRequestBuilder) super.b(requestListener);
    }

    @Override
    public final BaseRequestOptions a(Transformation value) {
        return (RoundsRequestBuilder) super.a(value);
    }

    @Override
    public final BaseRequestOptions e() {
        return (RoundsRequestBuilder) super.e();
    }

    @Override
    public final BaseRequestOptions d() {
        return (RoundsRequestBuilder) super.d();
    }

    @Override
    public final BaseRequestOptions c() {
        return (RoundsRequestBuilder) super.c();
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

    @Override
    public final BaseRequestOptions b() {
        return (RoundsRequestBuilder) super.a();
    }

    @Override
    public final BaseRequestOptions a(Key value) {
        return (RoundsRequestBuilder) super.a(value);
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (RoundsRequestBuilder) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions b(boolean flag) {
        return (RoundsRequestBuilder) super.b(flag);
    }

    @Override
    public final BaseRequestOptions b(int value) {
        return (RoundsRequestBuilder) super.b(value);
    }

    @Override
    public final BaseRequestOptions priority(Priority priority) {
        return (RoundsRequestBuilder) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions a(boolean flag) {
        return (RoundsRequestBuilder) super.a(flag);
    }

    @Override
    public final BaseRequestOptions a(float value) {
        return (RoundsRequestBuilder) super.a(value);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (RoundsRequestBuilder) super.a();
    }
}
