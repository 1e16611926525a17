package com.rentavik.clinical.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.pedrounds.R;

/**
 * App wide UI utility class. Since constructor requires a Context instance, 
 * call {@link #initialize(Context)} method to initialize it.
 */
public final class UiHelper {

	/**
	 * -1 means the colour has not been loaded yet. A resource colour equal to -1 (opaque white)
	 * would be looked up again on every call.
	 */
	private static int themeColor = -1;
	public static ForegroundColorSpan themeColorSpan;
	
	private static UiHelper instance;
	/**
	 * Holds the context from the first initialize call for as long as the singleton exists.
	 */
	public Context context;

	private UiHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first call creates the instance. Contexts passed in later calls are ignored.
	 */
	public static void initialize(Context context) {
		if(instance == null) {
			instance = new UiHelper (context);
		}
	}
	
	/** @return the {@link UiHelper} singleton instance. Before accessing this instance call {@link #initialize(Context)} once first */
	public static UiHelper getInstance() {
		return instance;
	}		
	
	/** Converts density independent pixels to device's density scaled pixels. This 
	 * value is required to apply any dimension or position to UI elements
	 */
	public int dpToPx(int dp) {
	    Resources r = context.getResources();
	    // For example, 16 dp at density 2.0 gives 32 px. The int cast drops any fraction.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	    										dp, r.getDisplayMetrics());
	}
	
	public int getThemeColor() {
		if(themeColor == -1) {
			themeColor = ContextCompat.getColor(context, R.color.apptheme);
		}
		return themeColor;
	}

	/**
	 * Drops the cached theme colour and its span, so both are read from resources again on the
	 * next use.
	 */
	public static void reset() {
		themeColor = -1;
		themeColorSpan = null;
	}

	public ForegroundColorSpan getThemeColorSpan() {
		if(themeColorSpan == null) {
			themeColorSpan = new ForegroundColorSpan(getThemeColor());
		}
		return themeColorSpan;
	}
	
	/** Creates a new {@link StateListDrawable} and add its states as passed in 
	 * the arguments, so that it can be assigned as background for custom views. */
	public static Drawable createStateDrawable(Drawable defaultDrawable, Drawable activeDrawable) {
		StateListDrawable stateDrawable = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, so the empty set must stay last
		// as the fallback.
		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, activeDrawable);
		stateDrawable.addState(new int[] {android.R.attr.state_focused}, activeDrawable);
		stateDrawable.addState(new int[] {android.R.attr.state_selected}, activeDrawable);
		stateDrawable.addState(new int[] { }, defaultDrawable);
		return stateDrawable;
	}
	
	public Drawable createRoundedRect(int color) {
		ShapeDrawable d = new ShapeDrawable();
		
		final float rectRadius = context.getResources().getDimension(R.dimen.roundedrect_corner_radius);
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left. Only the two top corners are rounded here.
		float[] roundedCorners = new float[8];
		roundedCorners[0] = rectRadius; roundedCorners[1] = rectRadius;
		roundedCorners[2] = rectRadius; roundedCorners[3] = rectRadius;
		
		// With no inner rectangle the shape is a solid fill.
		RoundRectShape shape = new RoundRectShape(roundedCorners, null, null);
		d.setShape(shape);
		Paint paint = d.getPaint();
		paint.setColor(color);
		
		return d;
	}	
	
	/** Given an activity, asks the system to toggle the soft keyboard for user input */
	public static void showKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than forces, so a keyboard that is already visible gets hidden.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}
	
	/**
	 * Only BitmapDrawables are resized, to a sizeInPx square without filtering, so the aspect
	 * ratio is not kept. Other drawables, and null, are returned unchanged.
	 */
	public Drawable scaleDrawable(Drawable d, int sizeInPx) {
		if(d != null && d instanceof BitmapDrawable){
		    Bitmap b = ((BitmapDrawable)d).getBitmap();
		    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeInPx, sizeInPx, false);
		    return new BitmapDrawable(context.getResources(), bitmapResized);
		}
		else {
			return d;
		}		
	}

	public static void setSubpixelText(TextView textView) {
		// A null view is ignored. The OR keeps the paint flags that are already set.
		if(textView == null) return;
		textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public static void scrollToShareView(RecyclerView recyclerView) {
		// Only a share view currently attached inside the recycler can be found; otherwise nothing
		// happens.
		View targetSharedView = recyclerView.findViewById(R.id.layout_rounds_detail_share_general);
		if (targetSharedView != null) {
			targetSharedView.requestFocus();
			int[] shareCoordinates = new int[2];
			targetSharedView.getLocationOnScreen(shareCoordinates);
			// Puts the share view a quarter of the screen height below the top. For example, a
			// view at y=1500 on a 2000 px screen scrolls by 1000.
			int scrollBy = shareCoordinates[1] - (recyclerView.getResources().getDisplayMetrics().heightPixels / 4);
			recyclerView.smoothScrollBy(0, scrollBy);
		}
	}

	public static void hideKeyboard(Activity activity){
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from.
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
	}


}
