/*
 * Acts only at the end of the animation, so the view stays in the layout and visible while the
 * fade-out runs.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Removes the view from the layout once its fade-out animation ends.
 */
final class HideViewAnimationListener implements Animation.AnimationListener {
	private View view;

	HideViewAnimationListener(ProductDetailsPage page, View view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the space the view took is freed and the layout closes
		// up.
		view.setVisibility(View.GONE);
	}
}
