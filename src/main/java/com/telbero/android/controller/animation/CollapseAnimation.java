/*
 * Shrinks a view's layout height linearly from a fixed start height toward zero, requesting a
 * layout on each frame, then hides the view on the final frame.
 */
package com.telbero.android.controller.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that collapses a view.
 */
final class CollapseAnimation extends Animation {
	private int startHeight;
	private View target;

	CollapseAnimation(View v, int startHeight) {
		this.target = v;
		this.startHeight = startHeight;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		// At time 1 the height is not set to zero; instead GONE takes the view out of layout. For
		// a start of 200 at time 0.25, the height is 200 - 50 = 150.
		if (interpolatedTime == 1) {
			target.setVisibility(View.GONE);
		} else {
			target.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
			target.requestLayout();
		}
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
