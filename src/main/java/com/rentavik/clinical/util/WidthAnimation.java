/*
 * Animates a view's layout width from 0 up to a target width, requesting a layout on every frame.
 */
package com.rentavik.clinical.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final public class WidthAnimation extends Animation {

	final View view;
	final int width;

	public WidthAnimation(View view, int targetWidth) {
        this.view = view;
		width = targetWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime == 1) {
			// A target of 0 ends on WRAP_CONTENT so the view sizes to its content; otherwise the
			// final width equals the target.
			view.getLayoutParams().width = (width == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (width * interpolatedTime);
		} else {
			view.getLayoutParams().width = (int) (width * interpolatedTime);
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
