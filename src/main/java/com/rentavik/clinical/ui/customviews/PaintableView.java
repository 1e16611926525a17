/*
 * A finger-drawing view that paints strokes into an offscreen bitmap the size of the view, and in
 * onDraw shows that bitmap plus the path still being drawn. The mode bitmask decides what touches
 * do. The pen bit builds a smoothed path that is committed when the finger lifts. The eraser bit
 * commits each moved segment at once and draws an eraser icon under the finger. The select bit
 * drags a rectangle over a snapshot taken at touch-down and stamps it onto the bitmap on release.
 * onSizeChanged must run before clearCanvas, onDraw or any touch, since all of them use the bitmap
 * it creates.
 */
package com.rentavik.clinical.ui.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentavik.pedrounds.R;

public class PaintableView extends View {
    /**
     * Minimum travel in pixels on either axis before a move adds a segment; smaller moves only
     * redraw the cursor circle at the last accepted point.
     */
    private static final int TOUCH_TOLERANCE = 4;
    /**
     * bitmap holds the committed drawing, snapshotBitmap is the copy shown during a move-mode
     * gesture, and eraserBitmap is the scaled eraser icon.
     */
    private Bitmap bitmap, eraserBitmap, snapshotBitmap;
    private Canvas canvas;
    private Path cursorPath;
    public Path strokePath;
    private Paint bitmapPaint;
    private Paint paint, cursorPaint;
    private float lastX, lastY;
    public boolean paintEnabled = true;
    private boolean circleEnabled;
    public boolean dirty = false;

    //modes
    public int mode = 1 << 4;
    /**
     * Gesture phase: 1 after ACTION_DOWN, 2 during ACTION_MOVE, 3 when idle or after up or cancel;
     * onDraw shows the snapshot only while this is not 3.
     */
    private int state = 3;

    /**
     * Selection rectangle anchored at the touch-down point in move mode; drawSelection moves its
     * right and bottom to follow the finger, and it is null outside a selection gesture.
     */
    private Rect dirtyRect;
    public ModeChangeListener modeChangeListener;

    public PaintableView(Context context) {
        super(context);
        init(context);
    }

    public PaintableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Scales the pen and the eraser from one unit: width 2 gives a 24-pixel stroke and a 60 by 60
     * eraser icon, and the drawable is decoded again on every call.
     */
    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(12.0f * strokeWidth);
        //adjusting to eraser changes
        int eraserSize = strokeWidth * 30;
        eraserBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_eraser),
                eraserSize, eraserSize, true);
    }

    /**
     * Reverses the 12x scale of setStrokeWidth with truncation, so a width of 30 set directly
     * through getPaint reads back as 2.
     */
    public int getStrokeWidth() {
        return (int) (paint.getStrokeWidth() / 12.0f);
    }

    /**
     * setStrokeWidth must come after the stroke paint is created because it writes into it; the
     * default colour then replaces the red set just before it.
     */
    private void init(Context context) {
        cursorPaint = new Paint();
        cursorPath = new Path();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(Color.BLUE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.MITER);
        cursorPaint.setStrokeWidth(4f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidth(1);
        setColor(ContextCompat.getColor(context, R.color.default_selected_color));
        strokePath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        // Without this the view may skip onDraw, since a plain View is not expected to draw
        // anything itself.
        setWillNotDraw(false);
    }

    /**
     * Swaps in a blank bitmap of the same size and resets state to idle; bitmap must already exist
     * from onSizeChanged.
     */
    public final void clearCanvas() {
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        dirty = false;
        state = 3;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so a zero new dimension falls back
        // to the old one; the new bitmap starts blank, so earlier drawing is not carried over.
        bitmap =  Bitmap.createBitmap(w == 0 ? oldw : w, h == 0 ? oldh : h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintEnabled) {
            boolean isEraser = isEraserMode();

            // Shows the snapshot instead of the live bitmap only while a select gesture is under
            // way and the eraser bit is clear.
            boolean moveMode = isSelectMode() && !isEraser && state != 3;

            Bitmap bitmapToDraw = moveMode ? snapshotBitmap : bitmap;
            // A null snapshot, as after a pen touch-down, falls back to the live bitmap.
            if (bitmapToDraw == null) bitmapToDraw = bitmap;
            canvas.drawBitmap(bitmapToDraw, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, paint);
            if (moveMode) drawSelection(canvas);
            if (isEraser) {
                int eraserWidth = eraserBitmap.getWidth();
                int eraserHeight = eraserBitmap.getHeight();
                // Centres the icon on the last touch point: a 60-pixel icon at (100,100) is drawn
                // from (70,70).
                canvas.drawBitmap(eraserBitmap, lastX - eraserWidth / 2, lastY - eraserHeight / 2, cursorPaint);
            } else if (circleEnabled) canvas.drawPath(cursorPath, cursorPaint);
        } else super.onDraw(canvas);
    }

    /**
     * Moves the rectangle's far corner to the last touch point and draws it with the stroke paint
     * on the given canvas, which is the screen in onDraw and the backing bitmap on release.
     */
    private void drawSelection(Canvas canvas) {
        if (dirtyRect != null) {
            dirtyRect.right = (int) lastX;
            dirtyRect.bottom = (int) lastY;
            //eliminating negative values
            Rect selectionRect = dirtyRect.right >= dirtyRect.left && dirtyRect.bottom >= dirtyRect.top ? dirtyRect :
                    new Rect(
                            Math.min(dirtyRect.left, dirtyRect.right),
                            Math.min(dirtyRect.top, dirtyRect.bottom),
                            Math.max(dirtyRect.left, dirtyRect.right),
                            Math.max(dirtyRect.top, dirtyRect.bottom)
                    );
            // A drag from (100,100) to (40,150) leaves dirtyRect with its corners out of order, so
            // the rectangle (40,100,100,150) is drawn instead.
            canvas.drawRect(selectionRect, paint);
        }
    }

    /**
     * Writes the pending path up to the last point into the backing bitmap, then restarts the path
     * at that point so the next segment stays connected.
     */
    private void commitStroke() {
        strokePath.lineTo(lastX, lastY);
        canvas.drawPath(strokePath, paint);
        cursorPath.reset();
        // kill this so we don't double draw
        strokePath.reset();
        strokePath.moveTo(lastX, lastY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paintEnabled) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    state = 1;
                    dirty = true;
                    lastX = x;
                    lastY = y;
                    // Move mode bakes the pending stroke path into a mutable copy of the bitmap,
                    // which onDraw shows while the rectangle is dragged; the path itself is left
                    // as it is.
                    if (isMoveMode()) {
                        snapshotBitmap = bitmap.copy(bitmap.getConfig(), true);
                        Canvas snapshotCanvas = new Canvas(snapshotBitmap);
                        //Copying
                        snapshotCanvas.drawPath(strokePath, paint);
                        dirtyRect = new Rect((int) x, (int) y, (int) x, (int) y);
                    } else {
                        snapshotBitmap = null;
                        strokePath.reset();
                        strokePath.moveTo(x, y);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    state = 2;
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        if (isDrawMode()) {
                            // Uses the previous point as the control point and the midpoint as the
                            // end, which smooths the stroke: going from (0,0) to (10,0), the curve
                            // ends at (5,0).
                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            lastX = x;
                            lastY = y;
                        } else if (isMoveMode()) {
                            lastX = x;
                            lastY = y;
                        } else if (isEraserMode()) {
                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            lastX = x;
                            lastY = y;
                            // Eraser segments go into the bitmap at once instead of waiting for
                            // release.
                            commitStroke();
                        }
                    }
                    cursorPath.reset();
                    // Cursor circle of radius 30 around the last accepted point; it is drawn only
                    // when circleEnabled is set and the eraser is off.
                    cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    state = 3;
                    // Eraser strokes were already committed during the moves; here pen strokes are
                    // committed, or a selection is stamped into the bitmap and then cleared.
                    if (!isEraserMode()) {
                        if (isPenMode()) commitStroke();
                        else if (isSelectMode()) {
                            drawSelection(canvas);
                            dirtyRect = null;
                        }
                    }

                    invalidate();
                    break;
            }
            // Consumes every event while painting is on, so the view keeps receiving the rest of
            // the gesture.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    //public methods
    public int getColor() {
        return paint.getColor();
    }

    public Paint getPaint() {
        return paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public final boolean isEraserMode() {
        // Mode bits: 1 is eraser, 1<<4 (16) is pen and 1<<8 (256) is select; these checks test
        // single bits, while isMoveMode and isDrawMode need the whole value to match.
        return (mode & 1) == 1;
    }

    public final boolean isSelectMode() {
        return (mode & (1 << 8)) == (1 << 8);
    }

    public final boolean isPenMode() {
        return (mode & (1 << 4)) == (1 << 4);
    }

    /**
     * Returns to plain pen mode with an opaque stroke and no transfer mode, then notifies the
     * listener; it does nothing if mode is already exactly 16.
     */
    public final void resetMode() {
        if (isDrawMode()) return;
        mode = 1 << 4;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setXfermode(null);
        getPaint().setAlpha(0xff);
        invalidate();
        if (modeChangeListener != null) modeChangeListener.onModeChanged(this);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setCircleEnabled(boolean v) {
        this.circleEnabled = v;
    }

    public void setPaintEnabled(boolean paintEnabled) {
        this.paintEnabled = paintEnabled;
    }

    public ModeChangeListener getModeChangeListener() {
        return modeChangeListener;
    }

    public void setModeChangeListener(ModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    /**
     * True only when the select bit is the sole bit set, so 257 counts as select for isSelectMode
     * but not as move here.
     */
    public final boolean isMoveMode() {
        return mode == 1 << 8;
    }

    private boolean isDrawMode() {
        return mode == 1 << 4;
    }

    public interface ModeChangeListener {
        void onModeChanged(PaintableView paintableView);
    }
}
