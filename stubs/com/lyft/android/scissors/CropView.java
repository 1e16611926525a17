// Stand-in for com.lyft.android.scissors.CropView (lyft scissors library); the real library is
// not served to this build. It shows the image scaled to fit and centred, without pinch or drag;
// the crop viewport is the whole view, so a crop returns the image as displayed.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {

    private Bitmap bitmap;

    /** Used when the view is inflated from a layout. */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Draws what the view shows into a new bitmap of the view's size, keeping the source
     * bitmap's config (ARGB_8888 when it has none). Returns null when no image is set or the
     * view has not been laid out.
     */
    public Bitmap crop() {
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return result;
    }
}
