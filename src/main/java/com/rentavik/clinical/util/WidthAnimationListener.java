/*
 * Sets a view's layout width to a fixed value when an animation ends, then forwards the end event
 * to the chained listener if one is present.
 */
package com.rentavik.clinical.util;

import android.view.View;
import android.view.animation.Animation;

final public class WidthAnimationListener extends ViewAnimations.SimpleAnimationListener {
	final View view;
	final int width;
	final ViewAnimations.SimpleAnimationListener listener;

	public WidthAnimationListener(View view, int width) {
		this.view = view;
		this.width = width;
		this.listener = null;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The width is applied without requestLayout, so it takes effect on the next layout pass.
		view.getLayoutParams().width = width;
		if(listener != null) {
			listener.onAnimationEnd(animation);
		}
	}
}
