/*
 * Shows one image full screen with drag-to-pan and pinch-to-zoom. The image comes from the
 * "image_path" argument and loads into an ImageView built in code. When loading finishes, the
 * postponed enter transition is started. The first touch, or a double tap, fits the image centered
 * in the view and records that fit scale in baseZoomValues. Dragging pans only when the image is
 * zoomed past that scale; otherwise the event is returned unhandled so the parent can take it.
 * Every gesture edits one Matrix, starting from a copy saved when the gesture began. mode and
 * zoomMidpoint are static, so all instances share them.
 */
package com.rentavik.clinical.ui.discussion;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FullScreenImageFragment extends androidx.fragment.app.Fragment implements View.OnTouchListener {

    private static final String TAG = FullScreenImageFragment.class.getSimpleName();
    private static final int NONE = 0;
    /**
     * Static, so the touch mode is shared by every instance of this fragment.
     */
    public static int mode = NONE;
    public static PointF zoomMidpoint = new PointF();

    private Matrix matrix;

    private static final int DRAG = 1;

    private static final int ZOOM = 2;
    public ImageView imageView;

    private float startDistance;

    private PointF startPoint;
    private Matrix savedMatrix;
    /**
     * True until the image has been fitted once, and set true again by a double tap.
     */
    private boolean fitPending = true;

    /**
     * The fitted X and Y scale. Dragging pans only when the current scale is above these values.
     */
    private float[] baseZoomValues = new float[2];
    private GestureDetector gestureDetector;

    public FullScreenImageFragment() {
        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Sets the refit flag before calling startDrag, so a double tap resets any
                        // zoom to the centered fit.
                        fitPending = true;
                        startDrag(e);
                        return super.onDoubleTap(e);
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        imageView = new ImageView(getActivity());
        imageView.setId(R.id.full_screen_image);
        Bundle args = getArguments();
        String imagePath = args.getString("image_path");
        ImageLoader.getInstance().displayImage(imagePath, imageView, ImageHelper.getDefaultOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (isAdded()) {
                    // Resumes the activity's postponed shared-element transition once the bitmap
                    // is shown, but only while the fragment is added.
                    androidx.core.app.ActivityCompat.startPostponedEnterTransition(getActivity());
                }

            }
        });

        imageView.setOnTouchListener(this);


        return imageView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Full screen image");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking drops the pointer index, so second-finger events match ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // Zoom starts only when the fingers are more than 10 px apart. The matrix and the
                // finger midpoint are saved as the base for scaling.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    zoomMidpoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. A remaining finger does not pan until a new
                // down event arrives.
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float ax = values[Matrix.MSCALE_X];
                    float ay = values[Matrix.MSCALE_Y];

                    float ox = baseZoomValues[0];
                    float oy = baseZoomValues[1];
                    // Each move rebuilds the matrix from the saved one plus the total offset from
                    // startPoint, so error does not pile up. At fit scale the method returns false
                    // before setImageMatrix and the gesture detector run.
                    if (ax > ox || ay > oy) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x,
                                event.getY() - startPoint.y);
                    } else {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The scale is relative to the saved matrix. Fingers that start 200 px
                        // apart and move to 300 px give 1.5, applied around the saved midpoint.
                        float scale = (newDist / startDistance);
                        matrix.postScale(scale, scale, zoomMidpoint.x,
                                zoomMidpoint.y);
                    }
                }
                break;
        }

        view.setImageMatrix(matrix);
        // Every event this method handles is passed to the detector, so double taps are
        // recognized.
        gestureDetector.onTouchEvent(event);
        return true; // indicate event was handled
    }


    /**
     * Determine the space between the first two fingers
     */
    private static float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1. It needs at least two pointers in the event.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void startDrag(MotionEvent event) {
        // With CENTER, setRectToRect keeps the aspect ratio. A 1000x500 image in a 500x800 view
        // scales by 0.5 and is shifted down (800-250)/2 = 275 px.
        if (fitPending) {
            fitPending = false;
            // When we have a new image, center it and zoom so that it fits nicely inside the screen
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);

            Drawable drawable = imageView.getDrawable();
            int imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
            int imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
            RectF src = new RectF(0, 0, imageWidth, imageHeight);
            RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] values = new float[9];
            matrix.getValues(values);
            baseZoomValues[0] = values[Matrix.MSCALE_X];
            baseZoomValues[1] = values[Matrix.MSCALE_Y];
        }

        // Every drag, including the first, records its start point and the matrix to translate
        // from.
        savedMatrix.set(matrix);
        startPoint.set(event.getX(), event.getY());
        Log.d(TAG, "mode=DRAG");
        mode = DRAG;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the fit scale is saved, not the matrix. After recreation fitPending is true again,
        // so the first touch refits the image.
        outState.putFloatArray("base_zoom_values", baseZoomValues);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            float[] a = savedInstanceState.getFloatArray("base_zoom_values");
            if (a != null && a.length == 2)
                baseZoomValues = a;
        }
        super.onActivityCreated(savedInstanceState);
    }
}
