/*
 * Animates a view's layout height between two values on a decelerating curve, and offers static
 * factories that build expand and collapse animations for a view. The constructor stores the view,
 * both heights and the direction, then sets the duration and the interpolator. On each frame
 * applyTransformation writes a new height into the view's layout params and requests a layout.
 * When expanding, the height runs from startHeight to endHeight; otherwise it runs from endHeight
 * back to startHeight.
 */
package com.telbero.android.controller.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
	final int startHeight;
	final int endHeight;
	final View target;
	ViewGroup.LayoutParams layoutParams;
	/**
	 * Incremented once per frame, in either direction.
	 */
	private int frameCounter = 0;
	boolean expanding;

	private HeightAnimation(final View target, final int startHeight, final int endHeight, boolean expanding,
			final long duration, final android.view.animation.Animation.AnimationListener listener) {
		this.target = target;
		this.layoutParams = target.getLayoutParams();
		this.endHeight = endHeight;
		this.startHeight = startHeight;
		this.expanding = expanding;
		setDuration(duration);
		// With decelerate, interpolatedTime rises quickly at first and then slows, so most of the
		// height change happens early.
		setInterpolator(new DecelerateInterpolator());
	}

	public HeightAnimation(View target2, int startHeight, int endHeight, boolean expanding, long duration){
		this(target2, startHeight, endHeight, expanding, duration, null);
	}
	
	@Override
	protected final void applyTransformation(float interpolatedTime, final Transformation transformation) {
		// The params are read again on every frame, so a params object set on the view after
		// construction still receives the height.
		layoutParams = target.getLayoutParams();
		if (expanding) {
			String msg = "counter: " + frameCounter++;
			msg = "interpolatedTime: " + interpolatedTime;
			msg = "startHeight: " + startHeight;
			msg = "endHeight: " + endHeight;
			// The height grows from start to end. With start 0, end 300 and time 0.5, this gives
			// 150.
			layoutParams.height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
			msg = "layoutParams.height: " + layoutParams.height;
			target.requestLayout();
		} else {
			// Using 1 - time reverses the path: at time 0 the height is endHeight, and at time 1
			// it is startHeight. With 0 and 300 at time 0.25, this gives 225.
			layoutParams.height = (int) ((endHeight - startHeight) * (1 - interpolatedTime) + startHeight);
			String msg = "counter: " + frameCounter++;
			msg = "interpolatedTime: " + interpolatedTime;
			msg = "startHeight: " + startHeight;
			msg = "endHeight: " + endHeight;
			msg = "layoutParams.height: " + layoutParams.height;
			target.requestLayout();
		}
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}

	/**
	 * Returns an Animation that expands the target view
	 * 
	 * 
	 * @param v
	 *            View to expand
	 * @return animation
	 */
	public static Animation createExpandAnimation(View v) {

		// Measures at the parent's width with an unbounded height to get the wrap-content height
		// to expand to.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The measured wrap-content height becomes the height the ExpandAnimation aims for.
		int targetHeight = v.getMeasuredHeight();

		ExpandAnimation anim = new ExpandAnimation(v, targetHeight);
		
		return anim;
	}

	/**
	 * Returns an Animation that collapses the target view
	 * 
	 * @param v
	 *            View to collapse
	 * @return animation
	 */
	public static Animation createCollapseAnimation(View v) {
		// There is no new measure here, so the start height is whatever the last layout pass
		// measured.
		int targetHeight = v.getMeasuredHeight();
		CollapseAnimation anim = new CollapseAnimation(v, targetHeight);
		
		return anim;
	}
}
