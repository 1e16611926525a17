package com.rentavik.clinical.services;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Records the url in the view's plain tag on success and clears it on failure. As constructed,
 * delegate is always null and hideView always false.
 */
final class ImageHelper$3 implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final com.nostra13.universalimageloader.core.listener.ImageLoadingListener delegate;
    final boolean hideView;
    final ImageView imageView;

    ImageHelper$3(ImageView imageView) {
        this.delegate = null;
        this.imageView = imageView;
        this.hideView = false;
    }

    @Override
    public final void onLoadingStarted(String str, View view) {
        if (this.delegate != null) {
            this.delegate.onLoadingStarted(str, view);
        }
    }

    @Override
    public final void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Clearing the single-argument tag also removes any other object stored there.
        this.imageView.setTag(null);
        if (this.hideView) {
            // 8 is View.GONE.
            view.setVisibility(8);
        }
        if (this.delegate != null) {
            this.delegate.onLoadingFailed(str, view, failReason);
        }
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        this.imageView.setTag(str);
        if (this.delegate != null) {
            this.delegate.onLoadingComplete(str, view, bitmap);
        }
    }

    @Override
    public final void onLoadingCancelled(String str, View view) {
        if (this.hideView) {
            view.setVisibility(8);
        }
        if (this.delegate != null) {
            this.delegate.onLoadingCancelled(str, view);
        }
    }
}
