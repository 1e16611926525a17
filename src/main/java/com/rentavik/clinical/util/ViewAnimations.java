/*
 * Expands and collapses views by animating their layout height, and rotates views with
 * ViewPropertyAnimator. expand and collapse derive a duration from the view's height, delegate to
 * animateHeight or animateCollapse, and return that duration to the caller.
 */
package com.rentavik.clinical.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimations {
	public static int expand(final View v, SimpleAnimationListener listener) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int measuredHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		
		// duration in ms: one millisecond per dp of height, capped at 1000
		int time = (int) (measuredHeight / v.getContext().getResources().getDisplayMetrics().density);
		// For example, 600 px at density 2.0 gives 300 ms, while 3000 px at density 2.0 gives
		// 1500, which is capped to 1000.
		if(time > 1000) {
			time = 1000;
		}
		
		animateHeight(v, time, listener);
		return time;

	}
	
	public static void animateHeight(final View v, int time, SimpleAnimationListener listener) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int measuredHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The last frame restores WRAP_CONTENT, so later content changes resize the view
				// instead of leaving it at a fixed height.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (measuredHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework that this animation alters the view's layout bounds.
				return true;
			}
		};
		
		a.setDuration(time);
		a.setAnimationListener(listener);
		v.startAnimation(a);
		
	}

	public static int collapse(final View v, Animation.AnimationListener listener) {
		// Uses the last measured height, so the view must already have been laid out.
		final int measuredHeight = v.getMeasuredHeight();

		// duration in ms: one millisecond per dp of height, capped at 1000
		int time = (int) (measuredHeight / v.getContext().getResources().getDisplayMetrics().density);
		if(time > 1000) {
			time = 1000;
		}
		
		animateCollapse(v, time, listener);
		return time;
	}
	
	public static void animateCollapse(final View v, int time, Animation.AnimationListener listener) {
		final int measuredHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					// The final frame hides the view with GONE rather than setting height 0, so
					// its layout height stays at the last interpolated value.
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = measuredHeight
							- (int) (measuredHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(time);
		a.setAnimationListener(listener);
		v.startAnimation(a);
	}
	
	/**
	 * Rotates to an absolute angle rather than by an offset, so two calls with 90 leave the view
	 * at 90 degrees.
	 */
	public static void rotate(View v, int angle, int duration) {
		v.animate().rotation(angle).setDuration(duration).start();
	}

	/**
	 * Leaves onAnimationEnd abstract; only start and repeat get empty defaults.
	 */
	public abstract static class SimpleAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

}
