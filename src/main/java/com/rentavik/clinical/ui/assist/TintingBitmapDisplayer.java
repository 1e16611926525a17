/*
 * A Universal Image Loader display step that recolours a loaded bitmap to the apptheme colour
 * before placing it on the target view. It returns without displaying anything when the wrapper,
 * the bitmap or the wrapped view is null.
 */
package com.rentavik.clinical.ui.assist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * nostra13.universalimageloader's {@link BitmapDisplayer} that
 * will tint incoming bitmap with
 * the app theme colour
 */
public final class TintingBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

        if(imageAware == null || bitmap == null || imageAware.getWrappedView() == null) {
            return;
        }

        View imageView = imageAware.getWrappedView();
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap;
        // the bitmap passed in is left unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        int apptheme = ContextCompat.getColor(imageView.getContext(), R.color.apptheme);;
        // Multiplying by black zeroes each pixel's RGB, and adding apptheme sets it to the theme
        // colour; alpha is kept, so the image becomes a theme-coloured silhouette of its own
        // shape.
        ColorFilter filter = new LightingColorFilter(Color.BLACK, apptheme);
        paint.setColorFilter(filter);
        canvas.drawBitmap(copy, 0, 0, paint);
        imageAware.setImageDrawable(new BitmapDrawable(imageView.getResources(), copy));

    }
}
