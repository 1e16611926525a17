/*
 * Dims the whole view except a window around an anchor, given either as explicit anchorBounds or
 * as anchorView's on-screen position, and draws a spot mask bitmap stretched into that window.
 * onMeasure computes anchorRect from the anchor, squareSpot, scale and anchorPadding, then sets
 * needsLayout. The next onDraw rebuilds the four surrounding overlay rectangles and the scaled
 * bitmap once before drawing them. setScale requests a new layout, so the window is recomputed at
 * the new scale.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rentavik.pedrounds.R;

public class WindowView extends View {
    Paint overlayPaint;
    Context context;
    public View anchorView;
    private float scale = 1.0f;
    /**
     * Fractions of the scaled width and height to trim from the left, top, right and bottom of the
     * anchor, in that order; it must hold four entries whenever an anchor is set, because
     * computeAnchorRect reads all four.
     */
    public float[] anchorPadding;
    public Rect anchorBounds;
    /**
     * When true, the window is a square whose side is the anchor's larger dimension, keeping the
     * anchor's top-left corner.
     */
    public boolean squareSpot = false;
    Rect anchorRect = null;
    Rect topMask;
    Rect bottomMask;
    Rect leftMask;
    Rect rightMask;
    private Bitmap spotBitmap;
    Handler handler;
    private Paint bitmapPaint;
    int anchorLeft,anchorTop,anchorRight,anchorBottom, scaledWidth, scaledHeight;

    /**
     * Set by every measure pass and cleared by onDraw, so the masks and scaled bitmap are rebuilt
     * only after a new measurement.
     */
    boolean needsLayout = false;
    boolean active = false;

    public WindowView(Context context) {
        this(context, null);
    }

    public WindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(this.context.getResources().getColor(R.color.limelight_bg));
        anchorRect = new Rect();
        bitmapPaint = new Paint();
    }

    public void setTransparentBackGroundColor(int color){
        overlayPaint.setColor(color);
        invalidate();
    }

    public View getAnchorView() {
        return anchorView;
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        super.onMeasure(wms,hms);
        if(anchorView !=null || anchorBounds != null){
            // Explicit bounds take precedence over anchorView when both are set.
            if (anchorBounds != null){
                computeAnchorRect(anchorBounds.height(),anchorBounds.width(),anchorBounds.left,anchorBounds.top);
            }
            else {
                final int[] xy = new int[2];
                if(anchorView != null){
                    anchorView.getLocationOnScreen(xy);
                    int x = xy[0];
                    int y = xy[1];
                    // Moves the anchor's top up by the status bar height before the spot is built.
                    y=y-getStatusBarHeight();
                    computeAnchorRect(anchorView.getHeight(),anchorView.getWidth(), x, y);
                }
            }
        }
        needsLayout = true;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    private int getStatusBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Returns a fixed pixel count for the low, medium and high density buckets; every other
        // density takes the default.
        switch (metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                return 19;
            case DisplayMetrics. DENSITY_MEDIUM:
                return 25;
            case DisplayMetrics. DENSITY_HIGH:
                return 38;
            default:
                return 25;
        }
    }

    private void computeAnchorRect(int anchorHeight, int anchorWidth, int x, int  y) {
        int width = squareSpot? Math.max(anchorHeight,anchorWidth):anchorWidth;
        int height = squareSpot? width:anchorHeight;
        // For example, a 100x40 anchor with squareSpot gives a 100x100 spot. At scale 1.2 the
        // scaled size is 120x120, and padding of 0.25 on every side trims 30 from each edge,
        // giving the rect from (x+30, y+30) to (x+70, y+70). Only the trim uses the scaled size;
        // the outer edges use the unscaled one.
        scaledWidth = (int) (width * scale);
        scaledHeight = (int) (height * scale);
        anchorLeft =x;
        anchorTop = y;
        anchorRight = x+width;
        anchorBottom = y+height;
        // Compound assignment casts the float result back to int, so fractional trims are
        // truncated.
        anchorLeft +=anchorPadding[0]*scaledWidth;
        anchorTop += anchorPadding[1]*scaledHeight;
        anchorRight -= anchorPadding[2]*scaledWidth;
        anchorBottom -= anchorPadding[3]*scaledHeight;
        // A new Rect is built each time, so a Rect returned earlier by getAnchorRect keeps the old
        // values.
        anchorRect = new Rect(anchorLeft,anchorTop,anchorRight,anchorBottom);
        invalidate();
    }

    public Rect getAnchorRect() {
        return anchorRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsLayout) {
            needsLayout = false;
            // The four masks tile the view around anchorRect: full-width strips above and below,
            // and side strips spanning only the window's height.
            topMask = new Rect(0, 0, getWidth(), anchorRect.top);
            leftMask = new Rect(0, anchorRect.top, anchorRect.left, anchorRect.bottom);
            rightMask = new Rect(anchorRect.right, anchorRect.top, getWidth(), anchorRect.bottom);
            bottomMask = new Rect(0, anchorRect.bottom, getWidth(), getHeight());
            final Bitmap s = BitmapFactory.decodeResource(getResources(), R.drawable.spot_mask);
            try {
                // createScaledBitmap throws for a zero width or height, as with the empty
                // anchorRect the constructor sets when no anchor is given; the unscaled mask is
                // then drawn instead.
                spotBitmap = Bitmap.createScaledBitmap(s, anchorRect.width(), anchorRect.height(), false);
            }catch (Exception e){
                spotBitmap = s;
            }
        }
        canvas.drawRect(leftMask, overlayPaint);
        canvas.drawRect(topMask, overlayPaint);
        canvas.drawRect(rightMask, overlayPaint);
        canvas.drawRect(bottomMask, overlayPaint);
        canvas.drawBitmap(spotBitmap,anchorRect.left, anchorRect.top, bitmapPaint);
    }

    public float getScale() {
        return scale;
    }
    public void setScale(float scale) {
        this.scale = scale;
        // requestLayout leads to onMeasure, which recomputes anchorRect at the new scale and marks
        // the masks for rebuilding.
        requestLayout();
        invalidate();
    }

}
