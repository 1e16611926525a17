/*
 * Glide RequestManager that makes every builder it creates a RoundsRequestBuilder and wraps every
 * option set it stores in RoundsRequestOptions. as() is where builders are constructed, and the
 * casts in asBitmap and loadUrl depend on it.
 */
package com.rentavik.clinical.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class RoundsRequestManager  extends RequestManager {
    public RoundsRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public final RoundsRequestBuilder<Bitmap> asBitmap() {
        return (RoundsRequestBuilder) super.asBitmap();
    }

    public final RoundsRequestBuilder<Drawable> loadUrl(String url) {
        return (RoundsRequestBuilder) super.load(url);
    }

    @Override
    public final RequestBuilder as(Class resourceClass) {
        return new RoundsRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public final void setRequestOptions(RequestOptions options) {
        // Options already of the subtype are stored as they are. Others are copied onto a fresh
        // RoundsRequestOptions, so the stored options end up as that subtype either way.
        if (options instanceof RoundsRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions((new RoundsRequestOptions()).applyOptions(options));
        }

    }

    /**
     * Routed through loadUrl, so both names give the same typed builder.
     */
    @Override
    public final RoundsRequestBuilder<Drawable> load(String url) {
        return this.loadUrl(url);
    }
}
