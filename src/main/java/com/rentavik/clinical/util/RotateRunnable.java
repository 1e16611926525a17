/*
 * Starts an endless 360-degree rotation of a view about its centre, with a 1.2 s duration per turn
 * and a 0.4 s start offset.
 */
package com.rentavik.clinical.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public final class RotateRunnable implements Runnable {

	final View view;

	public  RotateRunnable(View view) {
        this.view = view;
	}

	@Override
	public void run() {
		// The pivot is taken from the view's current size, so before layout it falls at the
		// top-left corner.
		RotateAnimation animation = new RotateAnimation(0,360, view.getWidth()/2, view.getHeight()/2);
		animation.setDuration(1200L);
		animation.setStartOffset(400);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}
}
