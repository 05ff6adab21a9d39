package com.telbero.android.controller.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that expands a view from height 0 to its measured height.
 */
final class ExpandAnimation extends Animation {
	private int targetHeight;
	private View target;

	/**
	 * targetHeight is the final height in pixels.
	 */
	ExpandAnimation(View v, int targetHeight) {
		this.target = v;
		this.targetHeight = targetHeight;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		// At the final frame the view wraps its content again, so later content changes still fit.
		target.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
		target.requestLayout();
	}

	@Override
	public final boolean willChangeBounds() {
		// True because the view's layout height changes on every frame.
		return true;
	}
}
